/*
 * Reports whether the device has an active network that is connected. Every getInstance call
 * builds a new instance that holds the application context.
 */
package com.torvero.yst.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	private Context mContext;

	private NetUtils(Context context) {
		// Keeps the application context where one exists, so the instance does not hold on to an
		// Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static NetUtils getInstance(Context context) {
		return new NetUtils(context);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as disconnected.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
