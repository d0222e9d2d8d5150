/*
 * Decodes chat packets from the server and builds outgoing chat packets, each starting with
 * PT_CHAT and an operation byte. Incoming text or file notices are acknowledged at once with a
 * read packet, then turned into ChatMessage items addressed to the current user and dispatched
 * through ChatReceived. Sending a file takes two steps: toSendFile parks the message in fileChats
 * under its local id, and the PO_CHAT_FILE_OK reply carries that id back with the server's file
 * id, after which the upload connection is opened.
 */
package com.solneren.android.prometheus.controller.protocol;

import com.garnoro.android.common.ByteArray;
import com.garnoro.android.common.tcp.TcpSession;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.notification.ChatReceived;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.service.TcpService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChatHandler implements MessageHandler {
	
	/**
	 * Holds messages waiting for the server's file id, keyed by local message id. It is
	 * synchronized because the static map is shared between toSendFile and the reply handler.
	 */
	private static Map<Integer, ChatMessage> fileChats = Collections.synchronizedMap(new HashMap<Integer, ChatMessage>());

	@Override
	public void handle(TcpSession session, byte op, ByteArray buf) {
		switch (op) {
		case PO_CHAT_FILE_INFO:
			onLoadFile(session, buf);
			break;
		case PO_CHAT_WORDS_INFO:
			onLoadChat(session, buf);
			break;
		case PO_CHAT_WORDS_OK:
			onSendChat(session, buf);
			break;
		case PO_CHAT_FILE_OK:
			onSendFile(session, buf);
			break;
		default:
			break;
		}
	}

	private void onSendChat(TcpSession session, ByteArray buf) {
		
	}
	
	private void onSendFile(TcpSession session, ByteArray buf) {
		// The reply holds the server file id, then the local id that toSendFile wrote. The server
		// id is stored on the message so the upload request can name the file on the server.
		long fileId = buf.getLong();
		int id = buf.getInt();
		ChatMessage item = fileChats.remove(id);
		item.setMsgIdOnServer(fileId);
		TcpService.getInstance().connectForUpload(item);
	}
	
	private void onLoadChat(TcpSession session, ByteArray buf) {
		long id = buf.getLong();
		toReadChat(id);
		UserData user = AppContext.getDataManager().user();
		ChatMessage item = new ChatMessage();
		item.setFrom(buf.getString());
		item.setFromname(buf.getString());
		item.setContent(buf.getString());
		item.setTime(buf.getLong());
		item.setTo(user.getUsername());
		item.setToName(user.getIdName());
		item.setType(11);
		item.setMsg_status(1);
		ChatReceived.dispatchReceive(item);
	}
	
	private void onLoadFile(TcpSession session, ByteArray buf) {
		long id = buf.getLong();
		toReadChat(id);
		UserData user = AppContext.getDataManager().user();
		ChatMessage item = new ChatMessage();
		item.setFrom(buf.getString());
		item.setFromname(buf.getString());
		// The wire kind byte is offset by 12, so 0 becomes type 12 (image) and 1 becomes 13;
		// toSendFile subtracts 12 again. Any other kind is still acknowledged above but dropped at
		// the default case.
		item.setType(buf.get() + 12);
		item.setMsgIdOnServer(buf.getLong());
		item.setTime(buf.getLong());
		item.setTo(user.getUsername());
		item.setToName(user.getIdName());
		item.setMsg_status(1);
		switch (item.getType()) {
		case 12:
			item.setContent("[图片]");
			break;
		case 13:
			item.setContent("[语音]");
			item.setMsg_status(0);
			break;
		default:
			return;
		}
		// ChatController.onReceivedChat starts the download once the row is stored with its id.
		ChatReceived.dispatchReceive(item);
	}
	
	public static void toSendChat(ChatMessage item) {
		ByteArray buf = new ByteArray();
		buf.put(PT_CHAT);
		buf.put(PO_CHAT_WORDS);
		buf.put((byte) 1);
		buf.putString(item.getTo());
		buf.putString(item.getFromname());
		buf.putString(item.getContent());
		buf.flip();
		TcpService.getInstance().sendToChat(buf.getContent());
	}
	
	public static void toSendFile(ChatMessage item) {
		ByteArray buf = new ByteArray();
		buf.put(PT_CHAT);
		buf.put(PO_CHAT_FILE);
		buf.put((byte) 1);
		buf.putString(item.getTo());
		buf.putString(item.getFromname());
		// This is the inverse of the +12 in onLoadFile, so type 12 goes out as 0.
		buf.put((byte) (item.getType() - 12));
		buf.putInt(item.getMessage_id());
		buf.flip();
		// The message is registered under the same id that was written into the packet, before
		// the reply can arrive.
		fileChats.put(item.getMessage_id(), item);
		TcpService.getInstance().sendToChat(buf.getContent());
	}
	
	public static void toLoadChat(String key) {
		ByteArray buf = new ByteArray();
		buf.put(PT_CHAT);
		buf.put(PO_CHAT_LOOKUP);
		buf.put((byte) 1);
		buf.putString(key);
		buf.flip();
		TcpService.getInstance().sendToChat(buf.getContent());
	}
	
	public static void toReadChat(long id) {
		ByteArray buf = new ByteArray();
		buf.put(PT_CHAT);
		buf.put(PO_CHAT_READ);
		// Carries only the server id of a received message, with no flag byte, unlike the other
		// chat requests.
		buf.putLong(id);
		buf.flip();
		TcpService.getInstance().sendToChat(buf.getContent());
	}
	
}
