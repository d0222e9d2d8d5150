/*
 * Formats dates with any pattern, and parses text in the server's fixed yyyy-MM-dd HH:mm:ss form
 * back into a Date.
 */
package com.solneren.android.prometheus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	// 服务器时间格式
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String date2Str(Calendar calendar, String format) {
		// Passes calendar.getTime() to the Date overload; a null calendar throws here, before that
		// overload's null check.
		return date2Str(calendar.getTime(), format);
	}

	// 日期为null时返回空字符串
	public static String date2Str(Date date, String format) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat per call means no formatter is shared between threads. Locale.US
		// keeps the output the same whatever the device locale is.
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	// 无法解析时返回null
	public static Date str2Date(String str) {
		try {
			// Only the fixed server pattern is accepted, the same one ReturnTicketDataItem keeps
			// in timeString.
			return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
