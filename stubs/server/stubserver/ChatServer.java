/*
 * Stand-in for the backend's chat server (Config.getChatServer) and push server (Config.getMQServer):
 * 2-byte length-prefixed packets [type][op][body] with ByteArray's big-endian fields, the hello/beat
 * handshake and XOR mask, login/online/status, chat words and files, upload and download
 * connections, logout, kick, heart beat and PO_SYS_NOTE pushes.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store.Chat;
import stubserver.Store.User;

final class ChatServer {

	static final int SYS = 0x10, CHAT = 0x20;
	static final int HELLO = 1, BEAT = 2, LOGIN = 3, LOGGED = 4, LOGOUT = 5, LOGOUTED = 6, CHECK_ONLINE = 7, ONLINE_INFO = 8,
			CHECK_STATUS = 9, STATUS_INFO = 0x0a, NOTE = 0x0c, UPLOAD = 0x0d, UPLOAD_READY = 0x0e, DOWNLOAD = 0x0f, HEART_BEAT = 0x11;
	static final int WORDS = 1, WORDS_OK = 2, LOOKUP = 3, WORDS_INFO = 4, READ = 5, FILE_INFO = 6, FILE = 7, FILE_OK = 8;

	private final Store store;
	final ServerSocket chat, mq;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();

	ChatServer(Store store, int chatPort, int mqPort) throws IOException {
		this.store = store;
		chat = listen(chatPort, false);
		mq = listen(mqPort, true);
	}

	private ServerSocket listen(int port, boolean isMq) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Conn c = new Conn(ss.accept(), isMq);
					conns.add(c);
					Thread r = new Thread(c, "stub-" + (isMq ? "mq" : "chat"));
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "stub-accept");
		t.setDaemon(true);
		t.start();
		return ss;
	}

	void close() throws IOException {
		chat.close();
		mq.close();
		for (Conn c : conns)
			c.sock.close();
	}

	/** Hands a message to every chat connection of its receiver; unread ones wait for status info and lookup. */
	void deliver(Chat c) {
		for (Conn k : conns)
			if (!k.mq && c.to.equals(k.user))
				k.info(c);
	}

	/** How many chat (or MQ) connections the user has logged in. */
	int connections(String mobile, boolean isMq) {
		int n = 0;
		for (Conn k : conns)
			if (k.mq == isMq && mobile.equals(k.user))
				n++;
		return n;
	}

	/** Pushes a note to the user's MQ connections. */
	void note(String mobile, String text) {
		for (Conn k : conns)
			if (k.mq && mobile.equals(k.user))
				k.send(SYS, NOTE, (byte) 0, text);
	}

	/** A login of this user on another device: a new session key, and the earlier connections are logged out by kick. */
	void kick(User u, String device, Conn except) {
		u.tcpKey = Long.toHexString(store.random.nextLong());
		u.device = device;
		for (Conn k : conns)
			if (k != except && u.mobile.equals(k.user)) {
				k.send(SYS, LOGOUTED, true);
				k.user = null;
			}
	}

	private final class Conn implements Runnable {
		final Socket sock;
		final boolean mq;
		private DataInputStream in;
		private OutputStream out;
		private byte[] mask;
		volatile String user;

		Conn(Socket sock, boolean mq) {
			this.sock = sock;
			this.mq = mq;
		}

		@Override
		public void run() {
			try (sock) {
				in = new DataInputStream(sock.getInputStream());
				out = sock.getOutputStream();
				while (true) {
					byte[] b = new byte[in.readUnsignedShort()];
					in.readFully(b);
					xor(b);
					ByteBuffer buf = ByteBuffer.wrap(b);
					synchronized (store) {
						if (!handle(buf.get(), buf.get(), buf))
							return;
					}
				}
			} catch (Exception e) {
				// connection ended
			} finally {
				conns.remove(this);
			}
		}

		/** Returns false when the connection is over. */
		private boolean handle(int type, int op, ByteBuffer b) throws IOException {
			User u = user == null ? null : store.users.get(user);
			if (type == SYS && op == HELLO) {
				byte[] m = new byte[8];
				store.random.nextBytes(m);
				send(SYS, BEAT, System.currentTimeMillis(), b.getLong(), m);
				if (!mq) // the app's MQ session never installs the mask
					mask = m;
			} else if (type == SYS && op == LOGIN) {
				b.get();
				User x = store.users.get(str(b));
				String pw = str(b), device = str(b);
				if (x == null || !x.password.equalsIgnoreCase(Store.md5(pw))) { // UserData keeps the plain password
					send(SYS, LOGGED, (byte) 1);
				} else {
					if (x.device != null && !device.equals(x.device)) {
						kick(x, device, this);
					} else if (x.tcpKey == null) {
						x.tcpKey = Long.toHexString(store.random.nextLong());
						x.device = device;
					}
					user = x.mobile;
					send(SYS, LOGGED, (byte) 0, x.tcpKey);
				}
			} else if (type == SYS && op == CHECK_ONLINE) {
				b.get();
				User x = store.users.get(str(b));
				send(SYS, ONLINE_INFO, (byte) 0, x != null && str(b).equals(x.tcpKey));
			} else if (type == SYS && op == LOGOUT && u != null) {
				u.tcpKey = null;
				u.device = null;
				user = null;
				send(SYS, LOGOUTED, false);
			} else if (type == SYS && op == CHECK_STATUS && u != null) {
				Map<String, Integer> unread = new LinkedHashMap<>();
				for (Chat c : store.chats)
					if (c.to.equals(user) && !c.read && (c.kind < 0 || c.data != null))
						unread.merge(c.from, 1, Integer::sum);
				List<Object> f = new ArrayList<>(List.of((short) unread.size()));
				for (Map.Entry<String, Integer> e : unread.entrySet())
					f.addAll(List.of((byte) 0, (short) (int) e.getValue(), e.getKey()));
				send(SYS, STATUS_INFO, f.toArray());
			} else if (type == SYS && op == HEART_BEAT) {
				send(SYS, HEART_BEAT, System.currentTimeMillis());
			} else if (type == SYS && op == UPLOAD) {
				b.get();
				String name = str(b);
				Chat c = store.chat(b.getLong());
				byte[] data = new byte[b.getInt()];
				if (c == null || !c.from.equals(name) || c.data != null)
					return false;
				send(SYS, UPLOAD_READY);
				in.readFully(data); // raw bytes: no length prefix, no mask
				c.data = data;
				deliver(c);
				return false;
			} else if (type == SYS && op == DOWNLOAD) {
				b.get();
				String name = str(b);
				Chat c = store.chat(b.getLong());
				if (c != null && c.data != null && (name.equals(c.to) || name.equals(c.from)))
					out.write(c.data); // raw bytes, then the close ends the file
				out.flush();
				return false;
			} else if (type == CHAT && op == WORDS && u != null) {
				b.get();
				Chat c = store.chat(user, "", str(b), -1, null, null);
				c.fromName = str(b);
				c.content = str(b);
				send(CHAT, WORDS_OK, c.id);
				deliver(c);
			} else if (type == CHAT && op == FILE && u != null) {
				b.get();
				Chat c = store.chat(user, "", str(b), -1, "", null);
				c.fromName = str(b);
				c.kind = b.get();
				send(CHAT, FILE_OK, c.id, b.getInt());
			} else if (type == CHAT && op == LOOKUP && u != null) {
				b.get();
				String from = str(b);
				for (Chat c : store.chats)
					if (c.to.equals(user) && c.from.equals(from) && !c.read && (c.kind < 0 || c.data != null))
						info(c);
			} else if (type == CHAT && op == READ && u != null) {
				Chat c = store.chat(b.getLong());
				if (c != null && c.to.equals(user))
					c.read = true;
			}
			return true;
		}

		void info(Chat c) {
			if (c.kind < 0)
				send(CHAT, WORDS_INFO, c.id, c.from, c.fromName, c.content, c.time);
			else
				send(CHAT, FILE_INFO, c.id, c.from, c.fromName, (byte) c.kind, c.id, c.time);
		}

		/** Writes [type][op] and the fields as ByteArray does: Byte, Boolean, Short, Integer, Long, String and byte[] with a short length. */
		void send(int type, int op, Object... fields) {
			try {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(o);
				d.writeByte(type);
				d.writeByte(op);
				for (Object f : fields) {
					if (f instanceof Byte)
						d.writeByte((Byte) f);
					else if (f instanceof Boolean)
						d.writeBoolean((Boolean) f);
					else if (f instanceof Short)
						d.writeShort((Short) f);
					else if (f instanceof Integer)
						d.writeInt((Integer) f);
					else if (f instanceof Long)
						d.writeLong((Long) f);
					else
						put(d, f);
				}
				byte[] p = o.toByteArray();
				xor(p);
				synchronized (this) {
					out.write(new byte[] { (byte) (p.length >> 8), (byte) p.length });
					out.write(p);
					out.flush();
				}
			} catch (IOException e) {
				// the reader sees the close
			}
		}

		private void xor(byte[] b) {
			for (int i = 0; mask != null && i < b.length; i++)
				b[i] ^= mask[i % mask.length];
		}
	}

	private static String str(ByteBuffer b) {
		byte[] s = new byte[b.getShort()];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	private static void put(DataOutputStream d, Object v) throws IOException {
		byte[] s = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
		d.writeShort(s.length);
		d.write(s);
	}
}
