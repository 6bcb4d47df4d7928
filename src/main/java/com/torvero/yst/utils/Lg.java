/*
 * Writes log lines under the tag "yst". Each level is checked against its own Const flag on every
 * call.
 */
package com.torvero.yst.utils;

import android.util.Log;

import com.torvero.yst.api.Const;

/**
 * 日志输出，由Const.debug/info/error开关控制
 */
public class Lg {
	private static final String TAG = "yst";

	public static void debug(String msg) {
		if (Const.debug) {
			// Prefixing "" turns a null message into the text "null" before it is logged.
			Log.d(TAG, "" + msg);
		}
	}

	public static void info(String msg) {
		if (Const.info) {
			Log.i(TAG, "" + msg);
		}
	}

	public static void error(String msg) {
		if (Const.error) {
			Log.e(TAG, "" + msg);
		}
	}

	public static void error(Throwable e) {
		if (Const.error) {
			Log.e(TAG, "" + e, e);
		}
	}
}
