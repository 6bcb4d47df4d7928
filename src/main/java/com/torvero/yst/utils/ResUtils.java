/*
 * Looks up resource ids by name and type in the package of the given context.
 */
package com.torvero.yst.utils;

import android.content.Context;

/**
 * 按名称取得资源id(SDK不直接引用R)
 */
public class ResUtils {

	private static int getResId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches, so callers must check for 0 before
		// using the id.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}
}
