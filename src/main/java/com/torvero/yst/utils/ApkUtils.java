/*
 * Returns the package name of the app that owns the given context.
 */
package com.torvero.yst.utils;

import android.content.Context;

public class ApkUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
