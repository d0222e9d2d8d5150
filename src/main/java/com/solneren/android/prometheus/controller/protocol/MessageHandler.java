/*
 * Declares the wire codes shared by the packet handlers and the one method each handler
 * implements. A packet starts with a package-type byte (PT_*) and an operation byte. Operation
 * values repeat across types: 0x01 is PO_SYS_HELLO under PT_SYS but PO_CHAT_WORDS under PT_CHAT,
 * so an operation can only be read together with its type. The request and response codes of a
 * pair share one value.
 */
package com.solneren.android.prometheus.controller.protocol;

import com.garnoro.android.common.ByteArray;
import com.garnoro.android.common.tcp.TcpSession;

public interface MessageHandler {
	
	String TAG = "tcp";
	
	/**
	 * SysMessage package type
	 */
	static final byte PT_SYS = 0x10;
	/**
	 * ChatMessage package type
	 */
	static final byte PT_CHAT = 0x20;
	/**
	 * Request package type
	 */
	static final byte PT_REQUEST = 0x30;
	/**
	 * Response package type
	 */
	static final byte PT_RESPONSE = 0x40;
	
	// System operations
	static final byte PO_RES_FAULT = 0x00;
	/**
	 * SysHandler sends HELLO and LOGIN and handles BEAT and LOGGED, which are the server's answers
	 * to them.
	 */
	static final byte PO_SYS_HELLO = 0x01;
	static final byte PO_SYS_BEAT = 0x02;
	static final byte PO_SYS_LOGIN = 0x03;
	static final byte PO_SYS_LOGGED = 0x04;

	static final byte PO_SYS_LOGOUT = 0x05;
	static final byte PO_SYS_LOGOUTED = 0x06;
	static final byte PO_SYS_CHECK_ONLINE = 0x07;
	static final byte PO_SYS_ONLINE_INFO = 0x08;
	static final byte PO_SYS_CHECK_STATUS = 0x09;
	static final byte PO_SYS_STATUS_INFO = 0x0a;
	static final byte PO_SYS_NOTE = 0x0c;

	static final byte PO_SYS_UPLOAD = 0x0d;
	static final byte PO_SYS_UPLOAD_READY = 0x0e;
	static final byte PO_SYS_DOWNLOAD = 0x0f;
	static final byte PO_SYS_HEART_BEAT = 0x11;

	// Chat operations
	static final byte PO_CHAT_WORDS = 0x01;
	static final byte PO_CHAT_WORDS_OK = 0x02;
	static final byte PO_CHAT_LOOKUP = 0x03;
	static final byte PO_CHAT_WORDS_INFO = 0x04;
	static final byte PO_CHAT_READ = 0x05;
	static final byte PO_CHAT_FILE_INFO = 0x06;
	static final byte PO_CHAT_FILE = 0x07;
	static final byte PO_CHAT_FILE_OK = 0x08;
	
	// Request / response operations
	static final byte PO_REQ_MESSAGE = 0x01;

	static final byte PO_REQ_ATTACHMENT_TYPE = 0x02;
	static final byte PO_RES_ATTACHMENT_TYPE = 0x02;

	static final byte PO_REQ_ATTACHMENT_SUBMIT = 0x03;
	static final byte PO_RES_ATTACHMENT_SUBMIT = 0x03;

	static final byte PO_REQ_CITY_LIST = 0x04;
	static final byte PO_RES_CITY_LIST = 0x04;

	static final byte PO_REQ_BANK_CARD = 0x05;
	static final byte PO_RES_BANK_CARD = 0x05;

	static final byte PO_REQ_LOG = 0x06;
	static final byte PO_RES_LOG = 0x06;

	static final byte PO_REQ_ADD_BANK = 0x07;
	static final byte PO_RES_ADD_BANK = 0x07;

	static final byte PO_REQ_BANK_PASSWORD = 0x08;
	static final byte PO_RES_BANK_PASSWORD = 0x08;

	static final byte PO_REQ_BUY_PRODUCT = 0x09;
	static final byte PO_RES_BUY_PRODUCT = 0x09;

	static final byte PO_REQ_PAY_PRODUCT = 0x0a;
	static final byte PO_RES_PAY_PRODUCT = 0x0a;

	static final byte PO_REQ_LAST_BUY = 0x0b;
	static final byte PO_RES_LAST_BUY = 0x0b;

	static final byte PO_REQ_CHANGE_EX_PASSWORD = 0x0c;
	static final byte PO_RES_CHANGE_EX_PASSWORD = 0x0c;
	
	/**
	 * Receives the operation byte already taken from the header. The handlers shown read their
	 * fields straight from buf, so buf is positioned at the payload.
	 */
	public void handle(TcpSession session, byte op, ByteArray buf);

}
