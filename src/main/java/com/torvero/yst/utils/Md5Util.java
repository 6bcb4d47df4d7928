/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.torvero.yst.utils;

import java.security.MessageDigest;

public class Md5Util {

	/** 32位小写的MD5串 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null input is hashed as the text "null". "%02x" on b & 0xff keeps leading zeros,
			// which gives exactly 32 characters.
			byte[] bytes = md.digest(("" + str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Lg.error(e);
			// On any exception the error is logged and the empty string is returned.
			return "";
		}
	}
}
