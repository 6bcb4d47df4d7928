package com.welvonor.eopen.utils;

import java.util.regex.Pattern;

/**
 * Format checks of what the user types.
 */
public class ValidateHelper {

	/** 手机号：11位数字，1开头，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean validateMoblie(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
