/*
 * Null-safe string helpers.
 */
package com.solneren.android.prometheus.util;

public class StringUtil {

	public static boolean notEmpty(String str) {
		// Whitespace counts as content, so " " is not empty.
		return str != null && str.length() > 0;
	}

	// null 转为空字符串
	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}
}
