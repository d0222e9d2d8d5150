/*
 * XOR masking and message-digest helpers; the String variants encode text with
 * TypeUtil.stringToBytes and return the digest as hex.
 */
package com.garnoro.android.common;

import java.security.MessageDigest;

public class CodeUtil {

	//异或
	public static byte[] xor(byte[] temp, byte[] xor) {
		// Changes temp in place and returns it; the key repeats, so with a 3-byte key index 4 uses
		// key byte 1, and an empty key throws ArithmeticException.
		for (int i = 0; i < temp.length; i++) {
			temp[i] ^= xor[i % xor.length];
		}
		return temp;
	}
	
	//摘要计算（失败时返回原数据）
	public static byte[] encode(String type, byte[] temp) {
		// Any failure, such as an unknown algorithm name, returns the input array itself instead
		// of a digest.
		try {
			MessageDigest digest = MessageDigest.getInstance(type);
			return digest.digest(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * MD5
	 */
	public static byte[] MD5(byte[] temp) {
		return encode("MD5", temp);
	}
	
	/**
	 * MD5(16进制字符串输出)
	 */
	public static String MD5(String temp) {
		return TypeUtil.bytesToHex(MD5(TypeUtil.stringToBytes(temp)));
	}
	
	/**
	 * SHA1
	 */
	public static byte[] SHA1(byte[] temp) {
		return encode("SHA1", temp);
	}
	
	/**
	 * SHA1(16进制字符串输出)
	 */
	public static String SHA1(String temp) {
		return TypeUtil.bytesToHex(SHA1(TypeUtil.stringToBytes(temp)));
	}
}
