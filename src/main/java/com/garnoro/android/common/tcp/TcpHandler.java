/*
 * Session events from the client; messageReceived gets one decoded message body.
 */
package com.garnoro.android.common.tcp;

public interface TcpHandler
{
	void sessionOpen(TcpSession session);
	void sessionClose(TcpSession session);
    void messageReceived(TcpSession session, byte[] message);
}
