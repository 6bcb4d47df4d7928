package com.welvonor.eopen.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Collection;

/**
 * Checks and messages on strings and lists.
 */
public class StringUtils {

	/** null, "" or only blanks */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> list) {
		return !isEmpty(list);
	}

	/** The field's name (for a "缺失" message) when value is empty, else "". */
	public static String getString(String value, String name) {
		return isEmpty(value) ? name + " " : "";
	}

	/** The field's name (for a "缺失" message) when list is empty, else "". */
	public static String getListString(Collection<?> list, String name) {
		return isEmpty(list) ? name + " " : "";
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
