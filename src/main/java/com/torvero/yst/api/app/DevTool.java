/*
 * Gives two device ids: the phone's IMEI from TelephonyManager, or null, and an id generated once
 * and kept through XmlUtils.
 */
package com.torvero.yst.api.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.XmlUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DevTool {
	private static final String KEY_CUST_IMEI = "custImei";

	/** 手机的IMEI，取不到(没有权限或没有电话功能)为null */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return null;
			}
			String imei = tm.getDeviceId();
			// An empty id is returned as null, the same as a missing one.
			return imei == null || imei.length() == 0 ? null : imei;
		} catch (Exception e) {
			// Without phone permission getDeviceId throws, and null is returned.
			Lg.error(e);
			return null;
		}
	}

	/** 本应用生成的设备号，第一次生成后保存在xml */
	public static String getMyCustImei(Context context) {
		String imei = XmlUtils.getFromXml(context, KEY_CUST_IMEI, "");
		if (imei.length() == 0) {
			// A random UUID without dashes, 32 hex characters. It is saved under custImei, so
			// later calls return the same value.
			imei = UUID.randomUUID().toString().replace("-", "");
			XmlUtils.saveToXml(context, KEY_CUST_IMEI, imei);
		}
		return imei;
	}
}
