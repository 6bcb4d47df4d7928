/*
 * Stores SDK strings in one private shared-preferences file named yst_sdk. Every read and write
 * opens it by name through the context passed in.
 */
package com.torvero.yst.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地xml(SharedPreferences)保存的键值
 */
public class XmlUtils {
	public static final String XML_NAME = "yst_sdk";

	private static SharedPreferences getXml(Context context) {
		return context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
	}

	public static void saveToXml(Context context, String key, String value) {
		// commit writes synchronously, so the calling thread waits until the file is saved.
		getXml(context).edit().putString(key, value).commit();
	}

	public static String getFromXml(Context context, String key, String defValue) {
		return getXml(context).getString(key, defValue);
	}
}
