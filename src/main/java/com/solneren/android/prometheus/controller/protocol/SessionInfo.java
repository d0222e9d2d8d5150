/*
 * Per-connection attachment that records which kind of connection a TcpSession is, the chat
 * message it transfers, and for downloads the raw bytes received so far. SysHandler sets
 * handleSelf once a transfer connection switches to raw data. handle appends each received chunk,
 * and handleOver, at the end, either reports an upload or stores the downloaded file and updates
 * the message.
 */
package com.solneren.android.prometheus.controller.protocol;

import com.garnoro.android.common.ByteArray;
import com.garnoro.android.common.tcp.TcpSession;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.controller.notification.ChatReceived;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

public class SessionInfo {

	public static final int CHAT = 0;
	public static final int MQ = 1;
	public static final int UPLOAD = 2;
	public static final int DOWNLOAD = 3;
	
	/**
	 * Set once at construction. Only UPLOAD and DOWNLOAD get work in handleOver; other kinds do
	 * nothing there.
	 */
	private final int type;
	private boolean isHandleSelf;
	private ChatMessage item;
	private ByteArray buf;
	
	public SessionInfo(int type) {
        this.type = type;
    }
	
	@Override
	public String toString() {
        return "session" + type;
    }
	
	public int getType() {
		return type;
	}
	
	public ChatMessage getItem() {
		return item;
	}

	public void setItem(ChatMessage item) {
		this.item = item;
	}

	public boolean isHandleSelf() {
		return isHandleSelf;
	}

	public void setHandleSelf(boolean isHandleSelf) {
		this.isHandleSelf = isHandleSelf;
	}

	public void handle(TcpSession session, byte[] bytes) {
		// The buffer is created on the first chunk, so a download that received nothing leaves buf
		// null and handleOver returns without changing the message.
		if (buf == null)
			buf = new ByteArray();
		buf.putByteArray(bytes, false);
		AppLog.i("tcp", "download " + bytes.length);
	}
	
	public void handleOver() {
		if (type == UPLOAD) {
			ChatReceived.dispatchUpload(item);
		} else if (type == DOWNLOAD) {
			if (buf == null)
				return;
			buf.flip();
			byte[] bytes = buf.getContent();
			AppLog.i("tcp", "download complete total " + bytes.length);
			String filePath = "";
			switch (item.getType()) {
			case 12:
				filePath = Config.createChatImageFile("");
				// The full image is written first because the thumbnail is compressed from it. A file
				// that could not be written leaves the message as it was.
				if (!flush(bytes, filePath))
					return;
				// The thumbnail gets its own new file name. If compressing fails, the content
				// already names both paths and the message is still saved and dispatched.
				String smallFilePath = Config.createChatImageFile("s");
				// content holds "<thumbnail>#<full image>"
				item.setContent(smallFilePath + "#" + filePath);
				try {
					FileUtil.compressAndSave(filePath, smallFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				filePath = Config.createChatVoiceFile();
				if (!flush(bytes, filePath))
					return;
				item.setContent(filePath);
				break;
			default:
				return;
			}
			// This is reached only after a file was written, so the stored row and the download
			// notice always carry the new local path.
			AppContext.getControllerManager().db().updateChatMessage(item);
			ChatReceived.dispatchDownload(item);
		}
	}
	
	/**
	 * Writes the whole array to path, replacing any existing file. Exceptions never reach the
	 * caller: false says the file was not written.
	 */
	private boolean flush(byte[] bytes, String path) {
		File f = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
	
	
}
