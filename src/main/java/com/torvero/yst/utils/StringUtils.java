/*
 * String checks; isEmpty treats whitespace-only text as not empty.
 */
package com.torvero.yst.utils;

public class StringUtils {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
