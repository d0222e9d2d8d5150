/*
 * Holds the foreground chat connection as a process-wide singleton and opens separate upload and
 * download sessions to the same chat server. initialize creates the instance, and startup must run
 * before any connect; it starts the client and a five-minute timer whose one-second ticks drive
 * reconnects and whose finish sends heartbeats. Incoming messages go either to a session's own
 * SessionInfo handler or, by type byte, to SysHandler or ChatHandler. Connecting and disconnecting
 * chat toggle the user's master flag and ask TcpBackService to refresh, so the background service
 * drops or resumes its own chat session.
 */
package com.solneren.android.prometheus.service;

import android.os.CountDownTimer;

import com.garnoro.android.common.ByteArray;
import com.garnoro.android.common.tcp.TcpClient;
import com.garnoro.android.common.tcp.TcpHandler;
import com.garnoro.android.common.tcp.TcpSession;
import com.garnoro.android.common.tcp.mina.MinaTcpClient;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.controller.protocol.ChatHandler;
import com.solneren.android.prometheus.controller.protocol.MessageHandler;
import com.solneren.android.prometheus.controller.protocol.SessionInfo;
import com.solneren.android.prometheus.controller.protocol.SysHandler;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;

import java.util.HashMap;
import java.util.Map;

public class TcpService implements TcpHandler {
	
	private static TcpService instance;
	/**
	 * Keyed by message type; messageReceived autoboxes the type byte for the lookup, so only the
	 * two types registered in the constructor are dispatched.
	 */
	private Map<Byte, MessageHandler> handlers;
	
	private TcpClient client;
	private TimeCount time;
	
	/**
	 * Stored and returned as callers set it; nothing in this class reads it.
	 */
	private long timeOffset;

	private TcpSession chatSession;
	/**
	 * toConnectChat marks chat as wanted and lets sessionClose schedule a reconnect; reConnectChat
	 * starts the timer's wait.
	 */
	private boolean reConnectChat, toConnectChat;
    private long waitForChat;
	
	public static void initialize() {
		if (instance == null) {
			instance = new TcpService();
		}
	}
	
	public static TcpService getInstance() {
		return instance;
	}
	
	public TcpService() {
		handlers = new HashMap<Byte, MessageHandler>();
		handlers.put(MessageHandler.PT_SYS, new SysHandler());
		handlers.put(MessageHandler.PT_CHAT, new ChatHandler());
	}
	
	public void startup() {
		if (client == null) {
			client = new MinaTcpClient();
			client.startup();
		}
		
		if (time == null) {
			time = new TimeCount(5 * 60 * 1000L, 1000L);
			time.start();
		}
	}
	
	public void shutdown() {
		disconnect();
		
		if (time != null) {
			time.cancel();
			time = null;
		}
		
		if (client != null) {
			client.shutdown();
			client = null;
		}
	}
	
	
	public void connectChat() {
		if (client != null) {
			AppLog.i("tcp", "TO connect chat ");
			
			toConnectChat = true;
			
			if (chatSession == null) {
				// If the client is not running yet, no connect is attempted; onTimer retries after
				// the wait.
				if (client.isRunning()) {
					try {
						UserData user = AppContext.getDataManager().user();
						// Saving the master flag and refreshing first asks the background service
						// to release its chat session.
						user.setMasterOn(true);
						AppContext.getDataManager().save(user);
						TcpBackService.toRefresh(AppContext.getContext());
						
						String[] server = Config.getChatServer();
						String host = server[0];
						int port = Integer.parseInt(server[1]);
						chatSession = client.connect(host, port, this, new SessionInfo(SessionInfo.CHAT));
						AppLog.i("tcp", "connect chat " + host + ":" + port);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppLog.i("tcp", "tcp client is not running, to reconnect chat");
					reConnectChat = true;
					waitForChat = 0;
				}
			}
		}
	}
	
	/**
	 * The client must be started, since there is no null check here.
	 */
	public TcpSession connectForUpload(ChatMessage item) {
		String[] server = Config.getChatServer();
		String host = server[0];
		int port = Integer.parseInt(server[1]);
		// Upload sessions are not tracked in chatSession, so their close goes to
		// SessionInfo.handleOver.
		SessionInfo info = new SessionInfo(SessionInfo.UPLOAD);
		info.setItem(item);
		TcpSession session = client.connect(host, port, this, info);
		AppLog.i("tcp", "connect upload " + host + ":" + port);
		
		return session;
	}
	/**
	 * Works like connectForUpload but with a DOWNLOAD SessionInfo, and it also needs a started
	 * client.
	 */
	public TcpSession connectForDownload(ChatMessage item) {
		String[] server = Config.getChatServer();
		String host = server[0];
		int port = Integer.parseInt(server[1]);
		SessionInfo info = new SessionInfo(SessionInfo.DOWNLOAD);
		info.setItem(item);
		TcpSession session = client.connect(host, port, this, info);
		AppLog.i("tcp", "connect download " + host + ":" + port);
		
		return session;
	}
	
	public void disconnect() {
		// The flags are cleared and the field is nulled, so the close callback schedules no
		// reconnect and a connect right after this one opens a new session.
		toConnectChat = false;
		reConnectChat = false;
		
		if (chatSession != null) {
			chatSession.close();
			chatSession = null;
		}
		
		// Clearing the master flag and refreshing lets the background service take over chat
		// again.
		UserData user = AppContext.getDataManager().user();
		user.setMasterOn(false);
		AppContext.getDataManager().save(user);
		TcpBackService.toRefresh(AppContext.getContext());
	}
	
	public void sendToChat(byte[] bytes) {
		// Writes are dropped without notice when chat is absent or not connected.
		if (chatSession != null && chatSession.isConnected())
			chatSession.write(bytes);
	}

	@Override
	public void sessionOpen(TcpSession session) {
		AppLog.i("tcp", "sessionOpen " + session.getAttachment());
		// Uses the same two-byte framing and handshake as the background service's sessions.
		session.setMessageHeaderLength(2);
		SysHandler.handshack(session);
		
	}
	
	@Override
	public void sessionClose(TcpSession session) {
		AppLog.i("tcp", "sessionClose " + session.getAttachment());
		
		if (session == chatSession) {
			chatSession = null;
			if (toConnectChat) {
				AppLog.i("tcp", "to reconnect chat");
				reConnectChat = true;
				waitForChat = 0;
			}
		} else {
			// Any other session is an upload, a download, or a chat session that is no longer
			// tracked; its SessionInfo finishes its work.
			SessionInfo info = (SessionInfo)session.getAttachment();
			info.handleOver();
		}
	}
	
	@Override
	public void messageReceived(TcpSession session, byte[] message) {
		SessionInfo info = (SessionInfo)session.getAttachment();
		// Sessions whose SessionInfo handles itself get the raw bytes, without the type and op
		// split.
		if (info.isHandleSelf()) {
			info.handle(session, message);
		} else {
			ByteArray buf = new ByteArray(message);
			
			byte type = buf.get();
			byte op = buf.get();
			AppLog.i("tcp", "<< " + session.getAttachment() + ": " + type + "-" + op);

			MessageHandler handler = handlers.get(type);
			if (handler == null) {
				AppLog.i("tcp", "unknow message: " + type + "-" + op);
			} else {
				AppLog.i("tcp", handler.getClass().getSimpleName() + " handle message: " + type + "-" + op);
				handler.handle(session, op, buf);
			}
		}
	}


	public long getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	private void onTimer(long offset) {
        // Uses the same delay as the background service: the sixth one-second tick brings the wait
        // to 6000, past 5000, and connectChat runs again.
        if (reConnectChat) {
    		waitForChat += offset;
    		if (waitForChat > 5000) {
    			reConnectChat = false;
    			connectChat();
    		}
    	}	
    }
    
    private void onHeartBeat() {
    	AppLog.i("tcp", "heart beat");
    	
    	if (chatSession != null && chatSession.isConnected())
    		SysHandler.heartBeat(chatSession);
    }
	
    private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			onHeartBeat();
			// Restarting makes the countdown loop, so heartbeats go out every five minutes until
			// shutdown cancels it.
			start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			onTimer(1000L);
		}
	}
	
}
