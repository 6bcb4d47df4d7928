/*
 * Keeps one shared instance holding the application context, and reads density and screen width
 * from its display metrics on every call.
 */
package com.welvonor.eopen.utils;

import android.content.Context;

/**
 * The screen's width and dp to px, for laying out picture grids.
 */
public class ScreenTools {

	private static ScreenTools mScreenTools;
	private Context context;

	private ScreenTools(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ScreenTools instance(Context context) {
		if (mScreenTools == null) {
			mScreenTools = new ScreenTools(context);
		}
		return mScreenTools;
	}

	public int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
		// + 0.5 = 11.
		return (int) (dpValue * getDensity() + 0.5f);
	}

	public float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	/** in px */
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
