/*
 * Returns the device brand and model from android.os.Build.
 */
package com.torvero.yst.utils;

import android.os.Build;

/** 手机品牌、型号 */
public class PhoUtils {

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
