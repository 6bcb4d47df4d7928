/*
 * Reads the default display's metrics once, when the instance is built from an Activity, and
 * returns width and height in pixels.
 */
package com.torvero.yst.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/** 屏幕宽高(像素) */
public class ScreenUtils {
	private DisplayMetrics mMetrics;

	private ScreenUtils(Activity activity) {
		mMetrics = new DisplayMetrics();
		// The values are a snapshot, so a rotation after construction is not reflected in them.
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	public static ScreenUtils getInstance(Activity activity) {
		return new ScreenUtils(activity);
	}

	public int getWidth() {
		return mMetrics.widthPixels;
	}

	public int getHeight() {
		return mMetrics.heightPixels;
	}
}
