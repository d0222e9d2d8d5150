/*
 * Per-connection handle; framing header size and a mask passed through CodeUtil.xor apply to later
 * traffic.
 */
package com.garnoro.android.common.tcp;

public interface TcpSession
{
	boolean isConnected();
	void setMessageHeaderLength(int length);
	void setMask(byte[] mask);
	void write(byte[] message);
	void close();
	void setAttachment(Object attachment);
	Object getAttachment();
}
