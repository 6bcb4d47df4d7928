/*
 * Date helpers that format and parse with the device's default time zone and locale.
 */
package com.torvero.yst.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE = "yyyy-MM-dd";

	public static Date now() {
		return new Date();
	}

	/** 当前时间加上days天(负数为之前) */
	public static Date getAfterDateByDays(int days) {
		Calendar cal = Calendar.getInstance();
		// Calendar carries over month and year boundaries, so adding 3 days to the 30th of a
		// 31-day month gives the 2nd of the next month.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 解析"yyyy-MM-dd HH:mm:ss"，或只有日期的"yyyy-MM-dd" */
	public static Date parseDateTime(String str) throws ParseException {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(str);
		} catch (ParseException e) {
			// The full date-time pattern is tried first. When the date-only pattern also fails,
			// its ParseException is what the caller receives.
			return new SimpleDateFormat(DATE).parse(str);
		}
	}

	/** d1-d2的秒数 */
	public static long getDiffSecond(Date d1, Date d2) {
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
		return (d1.getTime() - d2.getTime()) / 1000;
	}
}
