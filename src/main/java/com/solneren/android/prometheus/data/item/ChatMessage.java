/*
 * Holds one chat message with its time kept as epoch milliseconds. compareTo orders by that time
 * alone, so sorting a list gives oldest first, and two messages with the same time compare as 0
 * even when they differ in other fields. getTimeStr and setTimestr convert the time to and from
 * the msg_time text.
 */
package com.solneren.android.prometheus.data.item;

import com.solneren.android.prometheus.util.DateUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息，按时间从旧到新排序
 */
public class ChatMessage implements Serializable, Comparable<ChatMessage> {
	private static final long serialVersionUID = 1L;
	// 数据库msg_time列的格式，按文本排序即按时间排序
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	// 本地数据库id
	private int message_id;
	private long msgIdOnServer;
	private String content;
	private String from;
	private String fromname;
	private String to;
	private String toName;
	// 1 显示时间
	private int ifshowtime;
	// 0 收到(左)，其他 发出(右)
	private int msgType;
	// 0 未读，1 已读，2 发送失败
	private int msg_status;
	// 毫秒
	private long time;
	// 11 文字，12 图片，13 语音
	private int type;

	@Override
	public int compareTo(ChatMessage another) {
		// Explicit comparisons avoid the overflow that casting the difference of two longs to int
		// could cause.
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}

	public String getTimeStr() {
		return DateUtil.date2Str(new Date(time), TIME_FORMAT);
	}

	public void setTimestr(String timestr) {
		try {
			// Locale.US makes the digits parse the same under any device locale, and the text is
			// read in the device time zone; on unparsable text the exception is printed and time
			// keeps its earlier value, 0 for a new message.
			time = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(timestr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public long getMsgIdOnServer() {
		return msgIdOnServer;
	}

	public void setMsgIdOnServer(long msgIdOnServer) {
		this.msgIdOnServer = msgIdOnServer;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public int getIfshowtime() {
		return ifshowtime;
	}

	public void setIfshowtime(int ifshowtime) {
		this.ifshowtime = ifshowtime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
