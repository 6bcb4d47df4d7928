/*
 * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5, so 5 px.
 */
package com.welvonor.eopen.utils;

import android.content.Context;

/**
 * dp to px.
 */
public class DbTOPxUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
