/*
 * Adapts one MINA IoSession to TcpSession. It holds the user's handler, framing length, mask and
 * attachment, and MinaTcpClient calls its package-private on* methods as MINA events arrive. The
 * IoSession reference is set on open and cleared on close, so isConnected and write follow that
 * lifecycle.
 */
package com.garnoro.android.common.tcp.mina;

import com.garnoro.android.common.CodeUtil;
import com.garnoro.android.common.tcp.TcpHandler;
import com.garnoro.android.common.tcp.TcpSession;

import org.apache.mina.core.session.IoSession;

public class MinaTcpSession implements TcpSession {
    private final TcpHandler handler;
    private volatile IoSession session;
    // 打开前就被关闭的会话, 打开时立即关掉
    private volatile boolean closed;
    /**
     * 0, the default, makes MinaMessageCodec send and deliver unframed bytes.
     */
    private int headerLength;
    private byte[] mask;
    private Object attachment;
    
    static final String ATTACHMENT = "attachment";
    
	public MinaTcpSession(TcpHandler handler) {
        this.handler = handler;
    }
    
	@Override
    public boolean isConnected() {
        return session != null && session.isConnected();
    }
    
	@Override
    public void write(byte[] message) {
        // A null or empty mask sends the bytes unchanged; onMessageReceived applies the same mask
        // to incoming messages.
        if(mask != null && mask.length > 0) {
            message = CodeUtil.xor(message, mask);
        }
        
        // session is null before sessionOpen and after sessionClose, so writes belong between
        // those two callbacks.
        session.write(message);
    }
	
	@Override
    public void setMessageHeaderLength(int length) {
        headerLength = length;
    }
    
	@Override
    public void setMask(byte[] mask) {
        this.mask = mask;
    }
    
	@Override
    public void close() {
		closed = true;
		// Reading the volatile field once prevents onSessionClose from clearing it between the
		// null check and the close call.
		IoSession opened = session;
		if (opened != null)
			opened.close(true);
    }
    
    int getHeaderLength() {
        return headerLength;
    }
    
    void onSessionOpen(IoSession session) {
        this.session = session;
        if (closed) {
            session.close(true);
            return;
        }
        handler.sessionOpen(this);
    }
    
    void onSessionClose() {
        this.session = null;
        handler.sessionClose(this);
    }
    
    void onMessageReceived(Object object) {
        byte[] message = (byte[]) object;
        if(mask != null && mask.length > 0) {
            message = CodeUtil.xor(message, mask);
        }
        handler.messageReceived(this, message);
    }
	
	@Override
	public Object getAttachment()
	{
		return attachment;
	}
	
	@Override
	public void setAttachment(Object attachment)
	{
		this.attachment = attachment;
	}
    
}
