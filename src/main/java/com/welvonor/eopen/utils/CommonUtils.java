/*
 * Builds an intent for the class and adds any bundle as extras. A non-Activity context has no task
 * to start into, so FLAG_ACTIVITY_NEW_TASK is added for it.
 */
package com.welvonor.eopen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens with their extras.
 */
public class CommonUtils {

	public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(context, activity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity context, Class<?> activity, int requestCode) {
		context.startActivityForResult(new Intent(context, activity), requestCode);
	}
}
