/*
 * Each check returns true when the input breaks its rule, and null always fails.
 */
package com.solneren.android.prometheus.util;

/**
 * 输入校验：返回true表示不合法
 */
public class ValidateUtil {

	// 11位大陆手机号，以1开头
	public static boolean phone(String phone) {
		// matches tests the whole string: a "1" followed by exactly ten digits, 11 characters in
		// all.
		return phone == null || !phone.matches("1\\d{10}");
	}

	// 6-16位
	public static boolean password(String password) {
		return password == null || password.length() < 6 || password.length() > 16;
	}

	public static boolean password(String password, String confirm) {
		// A null or different confirm fails through equals.
		return password(password) || !password.equals(confirm);
	}

	// 4-6位数字
	public static boolean phoneCode(String code) {
		return code == null || !code.matches("\\d{4,6}");
	}

	// 非空，最多16个字符
	public static boolean nickname(String nickname) {
		// Emptiness is judged after trim, but length before it: "  a" passes and counts as 3.
		return nickname == null || nickname.trim().length() == 0 || nickname.length() > 16;
	}
}
