/*
 * Reports whether the device has a connected active network, asking the system's
 * ConnectivityManager on each call.
 */
package com.welvonor.eopen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the push alias and tag retries.
 */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both count as not connected.
		NetworkInfo info = conn == null ? null : conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
