package com.garnoro.android.common.tcp;

public interface TcpClient {
    
    boolean isRunning();
    void startup();
    void shutdown();
    
    /**
     * 异步连接
     */
    TcpSession connect(String host, int port, TcpHandler handler);
    
}
