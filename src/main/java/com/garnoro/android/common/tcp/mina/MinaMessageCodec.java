/*
 * Frames byte arrays on a MINA session with an optional length prefix. The prefix size comes from
 * the MinaTcpSession stored under the ATTACHMENT attribute. Encoder writes the body length, then
 * the body. Decoder, built on CumulativeProtocolDecoder, waits until a whole prefixed frame has
 * arrived and emits each body as a byte array. A header length of 0 turns framing off: writes go
 * out as is, and each batch of received bytes becomes one message. The attribute must be set
 * before any data is encoded or decoded, which MinaTcpClient does when the session is initialized.
 */
package com.garnoro.android.common.tcp.mina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MinaMessageCodec implements ProtocolCodecFactory {

    public MinaMessageCodec() {
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return new Decoder();
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return new Encoder();
    }

    private static int getHeaderLength(IoSession session) {
        // The header length is read on every encode and decode, so a change through
        // setMessageHeaderLength takes effect at the next frame.
        MinaTcpSession tcpSession = (MinaTcpSession) session.getAttribute(MinaTcpSession.ATTACHMENT);
        return tcpSession.getHeaderLength();
    }
    
    /**
     * Prefix width 1 reads an unsigned byte, 2 an unsigned short, and any other value a signed
     * 4-byte int, all in IoBuffer's default big-endian order.
     */
    private static int getHeader(int length, IoBuffer buf) {
        int unsigned;
        switch (length) {
            case 1:
                unsigned = buf.getUnsigned();
                break;
            case 2:
                unsigned = buf.getUnsignedShort();
                break;
            default:
                unsigned = buf.getInt();
                break;
        }
        return unsigned;
    }

    private static void setHeader(int length, IoBuffer buf, int value) {
        switch (length) {
            case 1:
                buf.putUnsigned(value);
                break;
            case 2:
                buf.putUnsignedShort(value);
                break;
            default:
                buf.putInt(value);
                break;
        }
    }
    
    private static class Encoder implements ProtocolEncoder {

        @Override
        public void dispose(IoSession session) throws Exception {
        }

        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            byte[] bytes = (byte[]) message;
            int length = getHeaderLength(session);
            IoBuffer buffer = IoBuffer.allocate(length + bytes.length);

            if(length > 0){
                // 长度前缀为消息体字节数
                setHeader(length, buffer, bytes.length);
            }
            buffer.put(bytes);
            // flip sets the limit to the bytes written and the position to 0, so the whole frame
            // is sent. For example, header length 2 and a 5-byte body give 00 05 followed by the 5
            // bytes.
            buffer.flip();
            out.write(buffer);
        }
    }

    private class Decoder extends CumulativeProtocolDecoder {

        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            boolean isRead = false;
            int length = getHeaderLength(session);
            if(length > 0){
                // prefixedDataAvailable is true only once the prefix and the full body it
                // announces are buffered. For example, with a 1-byte prefix and bytes 03 a b c 02
                // d, one 3-byte message is emitted and 02 d stays for the next read.
                while (in.prefixedDataAvailable(length)) {
                    isRead = true;
                    int size = getHeader(length, in);
                    // A zero-length frame consumes only its prefix and produces no message.
                    if (size > 0) {
                        readMessage(size, in, out);
                    }
                }   
            } else {
                isRead = true;
            	readMessage(in.remaining(), in, out);
            }
            // Returning false leaves the unread bytes accumulated for the next read; true tells
            // CumulativeProtocolDecoder that input was consumed.
            return isRead;
        }

        private void readMessage(int size, IoBuffer in, ProtocolDecoderOutput out) {
            byte[] bytes = new byte[size];
            in.get(bytes);
            out.write(bytes);
        }
    }
}
