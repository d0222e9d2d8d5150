/*
 * Stand-in for the app's backend: the HTTP API server and the chat and push (MQ) TCP servers on
 * loopback, sharing one in-memory Store. main runs it on 18080/18081/18082 (the app's
 * server.properties); tests start it in-process and act on it through the hooks below.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Chat;
import stubserver.Store.Manager;
import stubserver.Store.User;

public final class BackendServer {

	public final Store store = new Store();
	private final HttpApi http;
	private final ChatServer chat;

	private BackendServer(int httpPort, int chatPort, int mqPort) throws IOException {
		http = new HttpApi(store, httpPort);
		chat = new ChatServer(store, chatPort, mqPort);
	}

	/** Ports 0 take free ports. */
	public static BackendServer start(int httpPort, int chatPort, int mqPort) throws IOException {
		return new BackendServer(httpPort, chatPort, mqPort);
	}

	public static void main(String[] args) throws IOException {
		start(18080, 18081, 18082);
		System.out.println("stand-in server on 127.0.0.1:18080 (http), 18081 (chat), 18082 (mq)");
	}

	public void stop() throws IOException {
		http.server.stop(0);
		chat.close();
	}

	public int getHttpPort() {
		return http.server.getAddress().getPort();
	}

	public int getChatPort() {
		return chat.chat.getLocalPort();
	}

	public int getMqPort() {
		return chat.mq.getLocalPort();
	}

	/** The code drawn in the last image asked for this mobile. */
	public String imageCode(String mobile) {
		synchronized (store) {
			return store.imageCodes.get(mobile);
		}
	}

	/** The SMS code last sent to this mobile for oprType "0" register, "1" reset a password, "2" set the pay password. */
	public String smsCode(String mobile, String oprType) {
		synchronized (store) {
			return store.smsCodes.get(mobile + "/" + oprType);
		}
	}

	public User user(String mobile) {
		synchronized (store) {
			return store.users.get(mobile);
		}
	}

	public User addUser(String mobile, String password, String nickName) {
		return store.addUser(mobile, password, nickName);
	}

	/** What update/changelog announces; a null resource version reads the web root's version file. */
	public void setUpdate(String appVersion, String resourceVersion) {
		synchronized (store) {
			http.appVersion = appVersion;
			http.resourceVersion = resourceVersion;
		}
	}

	/** The directory served as web/ and listed by the resource file list (default src/main/assets/web). */
	public void setWebRoot(File dir) {
		synchronized (store) {
			http.webRoot = dir;
		}
	}

	/** The user's manager sends words; returns the message id. */
	public long managerSendText(String mobile, String text) {
		return managerSend(mobile, -1, text, null);
	}

	/** The user's manager sends a file, kind 0 image or 1 voice; returns the message id. */
	public long managerSendFile(String mobile, int kind, byte[] data) {
		return managerSend(mobile, kind, "", data);
	}

	private long managerSend(String mobile, int kind, String text, byte[] data) {
		synchronized (store) {
			Manager m = store.users.get(mobile).manager;
			Chat c = store.chat(m.loginName, m.name, mobile, kind, text, data);
			chat.deliver(c);
			return c.id;
		}
	}

	/** Messages the user sent (words with content, files with data once uploaded), oldest first. */
	public List<Chat> sentBy(String mobile) {
		synchronized (store) {
			List<Chat> l = new ArrayList<>();
			for (Chat c : store.chats)
				if (c.from.equals(mobile))
					l.add(c);
			return l;
		}
	}

	/** A note in the user's message center, pushed (PO_SYS_NOTE) to the user's MQ connections. */
	public long pushNote(String mobile, String title, String content) {
		synchronized (store) {
			long id = store.add(store.users.get(mobile).notes, title, content).id;
			chat.note(mobile, content);
			return id;
		}
	}

	/** How many chat (or push) connections of the user are logged in. */
	public int connections(String mobile, boolean mq) {
		synchronized (store) {
			return chat.connections(mobile, mq);
		}
	}

	/** Whether the user holds an HTTP session. */
	public boolean signedIn(String mobile) {
		synchronized (store) {
			return http.signedIn(mobile);
		}
	}

	/** The user logs in on another device: the app's connections get logged out by kick. */
	public void kick(String mobile) {
		synchronized (store) {
			chat.kick(store.users.get(mobile), "elsewhere", null);
		}
	}
}
