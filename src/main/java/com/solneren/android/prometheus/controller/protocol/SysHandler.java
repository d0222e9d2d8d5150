/*
 * Handles system packets and drives each connection from handshake to login or file transfer.
 * Every connection sends HELLO with its clock. The server's BEAT reply carries the server time,
 * the echoed client time and a random mask, and the session kind then decides the next step: the
 * chat connection logs in or checks its stored session, while upload and download connections
 * request their transfer. After a successful login the session key is saved and a status check
 * follows, whose reply triggers a lookup for each sender with unread chats. Transfer connections
 * then drop masking and framing and move raw file bytes.
 */
package com.solneren.android.prometheus.controller.protocol;

import com.garnoro.android.common.ByteArray;
import com.garnoro.android.common.tcp.TcpSession;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.DataManager;
import com.solneren.android.prometheus.controller.notification.ChatReceived;
import com.solneren.android.prometheus.controller.notification.OfflineByKick;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.service.TcpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SysHandler implements MessageHandler {

	@Override
	public void handle(TcpSession session, byte op, ByteArray buf) {
		AppLog.i(TAG, "SysHandler " + op);
		switch (op) {
		case PO_SYS_BEAT:
			onHandshack(session, buf);
			break;
		case PO_SYS_LOGGED:
			onLoggedIn(session, buf);
			break;
		case PO_SYS_LOGOUTED:
			onLoggedOut(session, buf);
			break;
		case PO_SYS_ONLINE_INFO:
			onOnlineInfo(session, buf);
			break;
		case PO_SYS_STATUS_INFO:
			onStatusInfo(session, buf);
			break;
		case PO_SYS_UPLOAD_READY:
			onUploadReady(session);
			break;
		default:
			break;
		}
	}

	private void onHandshack(TcpSession session, ByteArray buf) {
		long server = buf.getLong();
		long client = buf.getLong();
		// The offset is in whole seconds, truncated: a server time of 10000 ms and a client time
		// of 4000 ms give 6, and times 1999 ms apart give 1.
		long offset = (server - client) / 1000;
		byte[] random = buf.getByteArray();
		UserData user = AppContext.getDataManager().user();
		SessionInfo info = (SessionInfo) session.getAttachment();
		switch (info.getType()) {
		case SessionInfo.CHAT:
			session.setMask(random);
			TcpService.getInstance().setTimeOffset(offset);
			// With no stored session key the client does a full login with credentials and device
			// id. Otherwise the key is checked first, and onOnlineInfo decides whether to log in
			// again.
			if (user.getSession() == null || user.getSession().length() == 0) {
				SysHandler.login(session, user.getUsername(), user.getPassword(), 
						AppContext.getDevice(AppContext.getContext()));
			} else {
				SysHandler.checkOnline(session, user.getUsername(), user.getSession());
			}
			break;
		case SessionInfo.UPLOAD:
			session.setMask(random);
			toRequestUpload(session);
			break;
		case SessionInfo.DOWNLOAD:
			session.setMask(random);
			toRequestDownload(session);
			break;
		default:
			break;
		}
	}

	private void onLoggedIn(TcpSession session, ByteArray buf) {
		// Only result 0 is acted on; any other result leaves the user's state as it was.
		byte result = buf.get();
		if (result != 0)
			return;
		SessionInfo info = (SessionInfo) session.getAttachment();
		if (info.getType() != SessionInfo.CHAT)
			return;
		UserData user = AppContext.getDataManager().user();
		// The key is saved before checkStatus so that a later handshake can take the checkOnline
		// path.
		user.setSession(buf.getString());
		AppContext.getDataManager().save(user);
		checkStatus(session);
	}

	private void onLoggedOut(TcpSession session, ByteArray buf) {
		boolean byKick = buf.getBoolean();
		AppLog.i(TAG, "socket logout, isKick = " + byKick);
		// The kick notice runs before the user data is cleaned and the connection is dropped.
		if (byKick) {
			OfflineByKick.execute();
		}
		DataManager mgr = AppContext.getDataManager();
		mgr.clean(mgr.user());
		TcpService.getInstance().disconnect();
	}

	private void onOnlineInfo(TcpSession session, ByteArray buf) {
		// The first byte is skipped. A true flag leads to a fresh login with the stored
		// credentials; false cleans the user data, disconnects and then reports a kick.
		buf.get();
		boolean same = buf.getBoolean();
		if (same) {
			UserData user = AppContext.getDataManager().user();
			SysHandler.login(session, user.getUsername(), 
					user.getPassword(), AppContext.getDevice(AppContext.getContext()));
		} else {
			AppLog.i(TAG, "socket logout, find by kick");
			DataManager mgr = AppContext.getDataManager();
			mgr.clean(mgr.user());
			TcpService.getInstance().disconnect();
			OfflineByKick.execute();
		}
	}

	private void onStatusInfo(TcpSession session, ByteArray buf) {
		int size = buf.getShort();
		int count = 0;
		while (size-- > 0) {
			// All three fields are read for every entry so the buffer stays aligned, but only type
			// 0 counts. Entries (0,3,"a"), (1,4,"b") and (0,2,"c") give 5 unread and lookups for
			// "a" and "c".
			int type = buf.get();
			int unread = buf.getShort();
			String from = buf.getString();
			if (type == 0) {
				count += unread;
				ChatHandler.toLoadChat(from);
			}
		}
		ChatReceived.dispatchUnread(count);
	}

	public static void handshack(TcpSession session) {
		AppLog.i(TAG, "handshack");
		long now = System.currentTimeMillis();
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_HELLO);
		buf.putLong(now);
		buf.flip();
		session.write(buf.getContent());
	}

	public static void login(TcpSession session, String username, String password, String deviceId) {
		AppLog.i(TAG, "login");
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_LOGIN);
		buf.put((byte) 0);
		buf.putString(username);
		buf.putString(password);
		buf.putString(deviceId);
		buf.putByteArray(new byte[0]);
		buf.flip();
		// Written on the given session rather than through sendToChat, because login runs inside
		// the chat connection's handshake.
		session.write(buf.getContent());
	}

	public static void logout() {
		AppLog.i(TAG, "logout");
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_LOGOUT);
		buf.flip();
		// Unlike the other requests here, logout takes no session and goes through TcpService's
		// chat connection.
		TcpService.getInstance().sendToChat(buf.getContent());
	}

	public static void checkOnline(TcpSession session, String username, String sessionKey) {
		AppLog.i(TAG, "checkOnline");
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_CHECK_ONLINE);
		buf.put((byte) 0);
		buf.putString(username);
		buf.putString(sessionKey);
		buf.flip();
		session.write(buf.getContent());
	}

	public static void checkStatus(TcpSession session) {
		AppLog.i(TAG, "checkStatus");
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_CHECK_STATUS);
		buf.flip();
		session.write(buf.getContent());
	}
	
	public static void heartBeat(TcpSession session) {
		long now = System.currentTimeMillis();
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_HEART_BEAT);
		buf.putLong(now);
		buf.flip();
		session.write(buf.getContent());
	}
	
	/**
	 * The item was attached by ChatController.onReceivedChat when the download connection was opened.
	 */
	private static void toRequestDownload(TcpSession session) {
		UserData user = AppContext.getDataManager().user();
		SessionInfo info = (SessionInfo) session.getAttachment();
		ChatMessage item = info.getItem();
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_DOWNLOAD);
		buf.put((byte) 0);
		buf.putString(user.getUsername());
		buf.putLong(item.getMsgIdOnServer());
		buf.flip();
		session.write(buf.getContent());
		// The request is written while the handshake mask still applies. Only then are the mask
		// and header length cleared and handleSelf set, so the file bytes that follow are taken as
		// raw data.
		session.setMask(null);
		session.setMessageHeaderLength(0);
		info.setHandleSelf(true);
		AppLog.i(TAG, "request download " + item.getMsgIdOnServer());
	}
	
	private static void toRequestUpload(TcpSession session) {
		UserData user = AppContext.getDataManager().user();
		SessionInfo info = (SessionInfo) session.getAttachment();
		ChatMessage item = info.getItem();
		String filePath = item.getContent();
		// image content is "<thumbnail>#<full image>", upload the full image
		if (item.getType() == 12)
			filePath = filePath.split("#")[1];
		File f = new File(filePath);
		ByteArray buf = new ByteArray();
		buf.put(PT_SYS);
		buf.put(PO_SYS_UPLOAD);
		buf.put((byte) 1);
		buf.putString(user.getUsername());
		buf.putLong(item.getMsgIdOnServer());
		// Announces the full file size as an int before any data is sent.
		buf.putInt((int) f.length());
		buf.flip();
		session.write(buf.getContent());
		AppLog.i(TAG, "request upload " + item.getMsgIdOnServer() + "," + f.length());
	}
	
	private void onUploadReady(TcpSession session) {
		// Masking and framing are turned off before the raw file bytes go out. A file that cannot
		// be read closes the session instead.
		session.setMask(null);
		session.setMessageHeaderLength(0);
		SessionInfo info = (SessionInfo) session.getAttachment();
		info.setHandleSelf(true);
		ChatMessage item = info.getItem();
		String filePath = item.getContent();
		if (item.getType() == 12)
			filePath = filePath.split("#")[1];
		File f = new File(filePath);
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			session.write(bytes);
			AppLog.i(TAG, "upload " + bytes.length);
		} catch (Exception e) {
		    e.printStackTrace();
		    session.close();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
