/*
 * Converts between bytes and lowercase hex text, UTF-8 strings and big-endian integers, and drains
 * an input stream into one array. Every method is static and keeps no state, so they can be called
 * in any order.
 */
package com.garnoro.android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 字节与数值、字符串的转换（字符串为UTF-8）
 */
public class TypeUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	// 小写16进制
	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The shift copies the sign bit into the upper bits, so the mask keeps only the high
			// nibble; byte 0xA5 gives 'a' and then '5'.
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, UTF8);
	}

	public static byte[] stringToBytes(String str) {
		return str.getBytes(UTF8);
	}

	// 第index个字节，0为最低位
	public static int getByteFromNumber(long v, int index) {
		// For example, index 1 of 0x1234 shifts right by 8 and masks to 0x12; a long shift count
		// wraps modulo 64, so index 8 reads byte 0 again.
		return (int) ((v >> (index * 8)) & 0xff);
	}

	public static short makeShort(byte b1, byte b0) {
		return (short) (((b1 & 0xff) << 8) | (b0 & 0xff));
	}

	public static int makeInt(byte b3, byte b2, byte b1, byte b0) {
		return ((b3 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
	}

	public static long makeLong(byte b7, byte b6, byte b5, byte b4, byte b3, byte b2, byte b1, byte b0) {
		// The low word is masked to 32 bits so that its sign extension cannot overwrite the high
		// word.
		return ((long) makeInt(b7, b6, b5, b4) << 32) | (makeInt(b3, b2, b1, b0) & 0xffffffffL);
	}

	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// The loop ends only when read returns -1; the stream is left open for the caller.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
