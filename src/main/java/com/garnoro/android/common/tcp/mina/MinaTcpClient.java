/*
 * Implements TcpClient on a MINA NioSocketConnector and also serves as that connector's IoHandler.
 * It forwards every MINA event to the MinaTcpSession stored under MinaTcpSession.ATTACHMENT.
 * startup builds the connector with the MinaMessageCodec filter, and connect starts each
 * connection on a new thread. The handler callbacks then drive the session's open, message and
 * close steps. startup must run before connect, and shutdown disposes the connector for all its
 * sessions.
 */
package com.garnoro.android.common.tcp.mina;

import android.util.Log;

import com.garnoro.android.common.tcp.TcpClient;
import com.garnoro.android.common.tcp.TcpHandler;
import com.garnoro.android.common.tcp.TcpSession;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionInitializer;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaTcpClient extends IoHandlerAdapter implements TcpClient {
    private boolean isRunning;
    private IoConnector connector;
    
    @Override
    public boolean isRunning() {
        return isRunning;
    }
    
    @Override
    public void startup() {
        // Calling startup twice keeps the first connector; after shutdown, a new one is built.
        if(!isRunning) {
            isRunning = true;
            connector = new NioSocketConnector();
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MinaMessageCodec()));
            connector.setHandler(this);
        }
    }
    
    @Override
    public void shutdown() {
        if(isRunning) {
            isRunning = false;
            connector.dispose();
            connector = null;
        }
    }
    
    @Override
    public TcpSession connect(final String host, final int port, final TcpHandler handler, Object attachment) {
    	// The session is returned before any connection exists, so isConnected is false and writes
    	// must wait for TcpHandler.sessionOpen.
    	final MinaTcpSession session = new MinaTcpSession(handler);
    	session.setAttachment(attachment);
    	
    	// Address resolution in the InetSocketAddress constructor and the connect call both run on
    	// this new thread, so connect returns without blocking the caller.
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	// 设置返回状态的监听器
		    	SocketAddress soketAddress = new InetSocketAddress(host, port);
		        // 会话在打开前就挂上, sessionOpened 才能找到它
		        ConnectFuture future = connector.connect(soketAddress, new IoSessionInitializer<ConnectFuture>() {
					@Override
					public void initializeSession(IoSession origin, ConnectFuture f) {
						// The codec also reads this attribute on every encode and decode, so it
						// has to exist before the first byte moves.
						origin.setAttribute(MinaTcpSession.ATTACHMENT, session);
					}
				});
		        future.addListener(new ConnectedListener(session));
			}
		}).start();
        
        return session;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
    	Log.i("tcp", String.valueOf(cause.getMessage()));
    	// close marks the session closed and closes the IoSession, after which sessionClosed
    	// reports it to the handler. A session without the attribute is skipped.
    	MinaTcpSession tcpSession = (MinaTcpSession)session.getAttribute(MinaTcpSession.ATTACHMENT);
        if(tcpSession != null) {
            tcpSession.close();
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        MinaTcpSession tcpSession = (MinaTcpSession) session.getAttribute(MinaTcpSession.ATTACHMENT);
        // message is the byte array built by the codec's Decoder; the session applies its mask
        // before the handler sees it.
        tcpSession.onMessageReceived(message);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
    	Log.i("tcp", "sessionClosed");
        MinaTcpSession tcpSession = (MinaTcpSession) session.getAttribute(MinaTcpSession.ATTACHMENT);
        // Clears the session's IoSession reference, then calls TcpHandler.sessionClose.
        tcpSession.onSessionClose();
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);
        
        Log.i("tcp", "sessionOpened ");
        MinaTcpSession tcpSession = (MinaTcpSession) session.getAttribute(MinaTcpSession.ATTACHMENT);
        // If close was called first, onSessionOpen closes at once without notifying the handler.
        tcpSession.onSessionOpen(session);
    }
    
    private static class ConnectedListener implements IoFutureListener<ConnectFuture> {
        private MinaTcpSession session;
        
        public ConnectedListener(MinaTcpSession session) {
            this.session = session;
        }

        @Override
        public void operationComplete(ConnectFuture future) {
        	Log.i("tcp", "connect listener: " +future.isConnected() + "," + future.isDone());
            // On failure no IoSession exists, so the handler gets sessionClose without any earlier
            // sessionOpen. On success, the attribute set by the initializer is written again with
            // the same session.
            if(future.isConnected()) {
                IoSession origin = future.getSession();
                origin.setAttribute(MinaTcpSession.ATTACHMENT, session);
            } else {
                session.onSessionClose();
            }
        }
    }
}
