/*
 * Limits how often an action runs by storing its last run time in milliseconds under "justRun_"
 * plus the key in shared preferences, and comparing it with the current time.
 */
package com.torvero.yst.utils;

import android.content.Context;

import java.util.Date;

/**
 * 记录某个动作最后运行的时间，防止短时间内重复执行
 */
public class JustRunUtils {
	private static final String PREFIX = "justRun_";

	/**
	 * 最近sec秒内运行过返回true；否则记下本次运行时间并返回false
	 */
	public static boolean justHasRunSec(Context context, String key, int sec) {
		long last = 0;
		try {
			// A stored value that is not a number is logged and treated as 0, so the action counts
			// as not recently run.
			last = Long.parseLong(XmlUtils.getFromXml(context, PREFIX + key, "0"));
		} catch (NumberFormatException e) {
			Lg.error(e);
		}
		long now = System.currentTimeMillis();
		// sec is widened to long before multiplying, so large values cannot overflow. For example,
		// with sec 60 and a run 30000 ms ago, the method returns true and leaves the stored time
		// unchanged. A stored time in the future also gives true.
		if (now - last < sec * 1000L) {
			return true;
		}
		setJustHasRun(context, key, new Date(now));
		return false;
	}

	public static void setJustHasRun(Context context, String key, Date date) {
		XmlUtils.saveToXml(context, PREFIX + key, "" + date.getTime());
	}
}
