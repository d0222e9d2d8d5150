/*
 * Asynchronous TCP client contract: connect returns a session at once, and TcpHandler later
 * reports open, close and messages.
 */
package com.garnoro.android.common.tcp;

public interface TcpClient {
    
    boolean isRunning();
    void startup();
    void shutdown();
    
    /**
     * 异步连接; attachment 在任何回调之前就已挂在会话上
     */
    TcpSession connect(String host, int port, TcpHandler handler, Object attachment);
    
}
