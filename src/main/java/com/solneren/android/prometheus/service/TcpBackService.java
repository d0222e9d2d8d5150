/*
 * Keeps the user's chat and message-queue TCP connections alive from a sticky Android service
 * while the user is online, and turns incoming server messages into status-bar notifications when
 * the app is not running. onCreate starts the client and a timer, then connects both sessions.
 * Each session handshakes in sessionOpen, and messageReceived then dispatches on the first two
 * bytes to the login, logout, online-check, push and chat handlers. A dropped session sets a
 * reconnect flag that the timer's one-second ticks act on after a short wait; the timer's
 * five-minute finish sends heartbeats. Other code calls toRefresh to make the service re-read the
 * user data and connect or drop sessions to match.
 */
package com.solneren.android.prometheus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garnoro.android.common.ByteArray;
import com.garnoro.android.common.tcp.TcpClient;
import com.garnoro.android.common.tcp.TcpHandler;
import com.garnoro.android.common.tcp.TcpSession;
import com.garnoro.android.common.tcp.mina.MinaTcpClient;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.SysMessageReceiver;
import com.solneren.android.prometheus.controller.protocol.MessageHandler;
import com.solneren.android.prometheus.controller.protocol.SessionInfo;
import com.solneren.android.prometheus.controller.protocol.SysHandler;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;

public class TcpBackService extends Service implements TcpHandler {
	
	/**
	 * Action shared by the broadcast in toRefresh and the filter registered in onCreate, so the
	 * service hears its own refresh requests.
	 */
	private static final String NOTE_KEY = "";

	public static void startup(Context context) {
		AppLog.i("tcp", "tcpBackService startup -----------------");
		Intent service = new Intent(context, TcpBackService.class);
		context.startService(service);
	}
	
	/**
	 * Sends the refresh action that RefreshReceiver listens for. A null context sends nothing, and
	 * the broadcast has no effect unless the service is running with its receiver registered.
	 */
	public static void toRefresh(Context context) {
		AppLog.i("tcp", "to refresh -----------------");
		Intent it = new Intent(NOTE_KEY);
		if (context != null)
			context.sendBroadcast(it);
	}
	
    /**
     * Five-minute countdown with one-second ticks. The ticks drive reconnect waits, and each
     * finish sends heartbeats and restarts the countdown.
     */
    private TimeCount time;
    /**
     * Set when a wanted session closes; onTimer then counts toward the reconnect delay while it is
     * set.
     */
    private boolean reConnectChat;
    private boolean reConnectMQ;

	/**
	 * True while the user data calls for the session to exist. sessionClose only schedules a
	 * reconnect when it is set, and the disconnect methods clear it.
	 */
	private boolean toConnectChat;
	private boolean toConnectMQ;
    /**
     * Milliseconds waited since the drop; sessionClose resets it to 0 and onTimer grows it.
     */
    private long waitForChat;
    private long waitForMQ;
    private TcpClient client;
	/**
	 * Null when no session is open or pending. The connect methods only connect when it is null,
	 * which keeps at most one session per kind.
	 */
	private TcpSession chatSession;
	private TcpSession mqSession;

	private RefreshReceiver receiver;

	private UserData user;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.i("tcp", "tcpBackService create -----------------");
		
		try {
			// Config must be ready before connectChat and connectMQ read server addresses. Any
			// exception in this block is only printed, and the steps after it are skipped.
			Config.initialize(this);
			client = new MinaTcpClient();
			client.startup();
			time = new TimeCount(5 * 60 * 1000L, 1000L);
			time.start();
			// Most methods reload this object before using it, so they see login changes saved
			// elsewhere.
			user = new UserData();
			user.load(this);
			
			// register refresh broadcast receiver
			receiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(NOTE_KEY);
			registerReceiver(receiver, filter);
			
			connectChat();
			connectMQ();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Uses a fixed ID, so each new notification replaces the previous one instead of stacking.
     */
    private int messageNotificationID = 1000;  
	private void sendNoteMessage(String note) {
		// Notifies only while the app is not running; otherwise the text is dropped.
		if (!AppContext.isRunning()) {
			Intent messageIntent = null;
			PendingIntent messagePendingIntent = null;
			NotificationCompat.Builder messageBuilder = null;
			Notification messageNotification = null;
			NotificationManager messageNotificatioManager = null;
			
			// 更新通知栏
			messageIntent = new Intent(this, Stage.class);
			// Tapping the notification opens Stage.
			messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
			messageBuilder = new NotificationCompat.Builder(this);
			messageBuilder.setContentTitle("新消息");
			messageBuilder.setContentText(note);
			messageBuilder.setSmallIcon(R.drawable.icon_72);
			messageBuilder.setDefaults(Notification.DEFAULT_SOUND);
			messageBuilder.setContentIntent(messagePendingIntent);
			
			messageNotification = messageBuilder.getNotification();
			// Auto-cancel removes the notification once the user taps it.
			messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
			messageNotificatioManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			messageNotificatioManager.notify(messageNotificationID, messageNotification);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.i("tcp", "tcpBackService onDestroy -----------------");
		
		// The sessions are closed through the disconnect methods, which clear the reconnect flags
		// first, so sessionClose schedules nothing while the client shuts down.
		disconnectChat();
		disconnectMQ();
		
		time.cancel();
		time = null;
		client.shutdown();
		client = null;
		
		// Reloads so the check uses the current login state. If the user is still online and the
		// network is up, the service asks to be started again.
		user.load(this);
		if (user.isOnline() && SysMessageReceiver.isNetworkConnected(this))
			startup(this);
		
		unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky, so the system recreates the service after killing it and onCreate reconnects;
		// the intent itself is ignored.
		return START_STICKY;
	}
	
	private void connectChat() {
		if (client != null) {
			user.load(this);
			// Chat is only held here while the foreground TcpService is not holding it. TcpService
			// sets the master flag when it connects chat and clears it on disconnect.
			if (user.isOnline() && !user.isMasterOn()) {
				// Set before the null check, so a session that is already pending still counts as
				// wanted for reconnects.
				toConnectChat = true;
				
				if (chatSession == null) {
					String[] server = Config.getChatServer();
					String host = server[0];
					int port = Integer.parseInt(server[1]);
					// onHandshack branches on the session's type.
					chatSession = client.connect(host, port, this, new SessionInfo(SessionInfo.CHAT));
					AppLog.i("tcp", "[back]connect chat " + host + ":" + port);
				}
			} else {
				disconnectChat();
			}
		}
	}
	
	private void connectMQ() {
		if (client != null) {
			user.load(this);
			// Unlike chat, the MQ session is kept whenever the user is online, whatever the master
			// flag says.
			if (user.isOnline()) {
				toConnectMQ = true;
				
				if (mqSession == null) {
					String[] server = Config.getMQServer();
					String host = server[0];
					int port = Integer.parseInt(server[1]);
					mqSession = client.connect(host, port, this, new SessionInfo(SessionInfo.MQ));
					AppLog.i("tcp", "connect mq " + host + ":" + port);
				}
			} else {
				disconnectMQ();
			}
		}
	}
	
	private void disconnectChat() {
		// Both flags are cleared first, so the sessionClose this triggers, or a later timer tick,
		// starts no reconnect.
		toConnectChat = false;
		reConnectChat = false;
		
		if (chatSession != null) {
			chatSession.close();
			chatSession = null;
		}
	}
	
	private void disconnectMQ() {
		toConnectMQ = false;
		reConnectMQ = false;
		
		if (mqSession != null) {
			mqSession.close();
			mqSession = null;
		}
	}
	
	@Override
	public void sessionOpen(TcpSession session) {
		AppLog.i("tcp", "[back] sessionOpen " + session.getAttachment());
		// Messages on this session are framed with a two-byte header, set before the handshake
		// goes out.
		session.setMessageHeaderLength(2);
		SysHandler.handshack(session);
		
	}
	
	@Override
	public void sessionClose(TcpSession session) {
		AppLog.i("tcp", "[back] sessionClose " + session.getAttachment());
		
		// These are identity checks: closing a session that is no longer tracked, such as one
		// already nulled by a disconnect, changes nothing.
		if (chatSession == session) {
			chatSession = null;
			if (toConnectChat) {
				AppLog.i("tcp", "[back]to reconnect chat");
				reConnectChat = true;
				// Restarting the count at 0 gives the full delay: six one-second ticks reach 6000,
				// the first total above 5000.
				waitForChat = 0;
			}
		}
		
		if (mqSession == session) {
			mqSession = null;
			if (toConnectMQ) {
				AppLog.i("tcp", "[back]to reconnect mq");
				reConnectMQ = true;
				waitForMQ = 0;
			}
		}
	}
	
	@Override
	public void messageReceived(TcpSession session, byte[] message) {
		ByteArray buf = new ByteArray(message);
		
		// Each message starts with a type byte and an op byte; the handler chosen below reads the
		// rest of buf.
		byte type = buf.get();
		byte op = buf.get();
		AppLog.i("tcp", "<< mq: " + type + "-" + op);
		
        // Unknown types or ops match neither switch and are ignored.
        if (type == MessageHandler.PT_SYS) {
            switch (op) {
            case MessageHandler.PO_SYS_BEAT: onHandshack(session, buf); break;
            case MessageHandler.PO_SYS_LOGGED: onLoggedIn(session, buf); break;
            case MessageHandler.PO_SYS_LOGOUTED: onLoggedOut(session, buf); break;
            case MessageHandler.PO_SYS_ONLINE_INFO: onOnlineInfo(session, buf); break;
            case MessageHandler.PO_SYS_NOTE: handlePushNote(buf); break;
            }
        }
        
        if (type == MessageHandler.PT_CHAT) {
        	switch (op) {
        	case MessageHandler.PO_CHAT_WORDS_INFO: onLoadChat(session, buf); break;
        	case MessageHandler.PO_CHAT_FILE_INFO: onLoadFile(session, buf); break;
        	}
        }
	}
	
    private void onHandshack(TcpSession session, ByteArray buf) {
    	// sent handshack from remote
    	
    	user.load(this);
    	AppLog.i("tcp", "login [back]" + user.getUsername());
    	
    	// The payload holds server time, client time, then the mask bytes, so both longs must be
    	// read before the mask can be.
    	long server = buf.getLong();
    	long client = buf.getLong();
    	long offset = (server - client) / 1000;
    	byte[] mask = buf.getByteArray();
    	
		SessionInfo attach = (SessionInfo)session.getAttachment();
		switch (attach.getType()) {
		case SessionInfo.CHAT:
			// Only the chat session gets the mask from the handshake.
			session.setMask(mask);
			
	    	// A session token saved by an earlier chat login is verified with checkOnline. Without
	    	// one, a full login with the stored password is sent.
	    	if (user.getSession() != null && user.getSession().length() != 0) {
	    		SysHandler.checkOnline(session, user.getUsername(), user.getSession());
	    	} else {
	    		SysHandler.login(session, user.getUsername(), user.getPassword(), AppContext.getDevice(this));
	    	}
			break;
		case SessionInfo.MQ: 
			// The MQ session always logs in with the stored password.
			SysHandler.login(session, user.getUsername(), user.getPassword(), AppContext.getDevice(this));
			break;
		}
    }
    
    private void onLoggedIn(TcpSession session, ByteArray buf) {
    	byte result = buf.get();
    	// Result 0 is success. On the chat session the reply then carries a session token, which
    	// is saved for checkOnline on the next handshake.
    	if (result == 0) {
    		SessionInfo attach = (SessionInfo)session.getAttachment();
    		if (attach.getType() == SessionInfo.CHAT) {
    			user.setSession(buf.getString());
    			user.save(this);
    		}
    	}
    }
    
    private void onLoggedOut(TcpSession session, ByteArray buf) {
    	boolean isKick = buf.getBoolean();
    	AppLog.i("tcp", "socket logout, isKick = " + isKick);
    	
    	// A kick shows the forced-offline notice. Any logout then drops both sessions and clears
    	// the stored user.
    	if (isKick) {
			sendNoteMessage("您的账号已在其他设备登录，被迫下线，请确保是本人登录，如有任何异常请尽快更改密码或采取安全措施。");
    	}
    	
		disconnectChat();
		disconnectMQ();
	
		user.clean(this);
    }
    
    private void onOnlineInfo(TcpSession session, ByteArray buf) {
		// Skips a leading byte. When isSame is true a normal login follows; when it is false the
		// user is treated as kicked.
		buf.get();
		boolean isSame = buf.getBoolean();
		
		if (isSame) {
			SysHandler.login(session, user.getUsername(), user.getPassword(), AppContext.getDevice(this));
		} else {
			AppLog.i("tcp", "socket logout, find by kick");
			sendNoteMessage("您的账号已在其他设备登录，被迫下线，请确保是本人登录，如有任何异常请尽快更改密码或采取安全措施。");
			
			user.clean(this);
			
			disconnectChat();
			disconnectMQ();
		}
    }
    
    private void handlePushNote(ByteArray buffer) {
    	// Reads a kind byte, which is only logged, then the text shown in the notification.
    	int type = buffer.get();
    	String message = buffer.getString();
    	AppLog.i("tcp", "push --------" + type + ": " + message);
    	sendNoteMessage(message);

    	//更新未读消息提示
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_unread_tips"));
    }
	
	private void onLoadChat(TcpSession session, ByteArray buf) {
		// Skips a leading long, then reads sender ID, sender name, text and time in wire order.
		buf.getLong();
		ChatMessage item = new ChatMessage();
		item.setFrom(buf.getString());
		item.setFromname(buf.getString());
		item.setContent(buf.getString());
		item.setTime(buf.getLong());
		
		// Type 11 is fixed for word messages, next to the 12 and 13 that onLoadFile derives; only
		// the sender name and text reach the notification.
		item.setType(11);
		item.setMsg_status(1);
		AppLog.i("tcp", "[back]load chat " + item.getContent());
		
		sendNoteMessage(item.getFromname() + ":" + item.getContent());
	}

	private void onLoadFile(TcpSession session, ByteArray buf) {
		buf.getLong();
		
		ChatMessage item = new ChatMessage();
		item.setFrom(buf.getString());
		item.setFromname(buf.getString());
		// The type is the wire byte plus 12: a 0 gives 12, notified as a picture, and a 1 gives
		// 13, notified as voice. Other values produce no notification.
		item.setType(buf.get() + 12);
		
		item.setMsgIdOnServer(buf.getLong());
		item.setTime(buf.getLong());
		
		item.setMsg_status(1);
		
		switch (item.getType()) {
		case 12:
			sendNoteMessage(item.getFromname() + "给你发了一张图片" );
			break;
		case 13:
			sendNoteMessage(item.getFromname() + "给你发了一段语音" );
			break;
		}
	}
	
    
    /**
     * Called once per tick with 1000 ms. When the network is down the service stops itself instead
     * of counting, and onDestroy then skips its restart because the same network check fails.
     */
    private void onTimer(long offset) {
    	if (SysMessageReceiver.isNetworkConnected(this)) {
    		if (reConnectChat) {
        		waitForChat += offset;
        		if (waitForChat > 5000) {
        			reConnectChat = false;
        			connectChat();
        		}
        	}
    		if (reConnectMQ) {
        		waitForMQ += offset;
        		if (waitForMQ > 5000) {
        			reConnectMQ = false;
        			connectMQ();
        		}
        	}
    	} else {
    		stopSelf();
    	}
    }
    
    /**
     * Runs each time the five-minute countdown finishes; only sessions that are connected get a
     * heartbeat.
     */
    private void onHeartBeat() {
    	AppLog.i("tcp", "heart beat");
    	
    	if (chatSession != null && chatSession.isConnected())
    		SysHandler.heartBeat(chatSession);
    	if (mqSession != null && mqSession.isConnected())
    		SysHandler.heartBeat(mqSession);
    }


	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so clients cannot bind; the service is only started.
		return null;
	}
	
	
	/**
	 * Reloads the user data and brings both sessions in line with it. Online with the master flag
	 * off keeps chat and MQ, online with it on keeps only MQ, and offline drops both.
	 */
	private void refresh() {
		user.load(this);
		AppLog.i("tcp", "-------------refresh " + user.isOnline() + "," + user.isMasterOn());
		
		if (user.isOnline()) {
			if (!user.isMasterOn()) {
				connectChat();
			} else {
				disconnectChat();
			}
			connectMQ();
		} else {
			disconnectChat();
			disconnectMQ();
		}
	}
	
    private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			onHeartBeat();
			// Restarting from onFinish makes the countdown repeat, giving a heartbeat every five
			// minutes until onDestroy cancels it.
			start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Passes a fixed 1000 ms rather than the real elapsed time, so the waits count ticks.
			onTimer(1000L);
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the refresh action re-syncs the connections with the stored user
			// state.
			refresh();
		}
		
	}
}
