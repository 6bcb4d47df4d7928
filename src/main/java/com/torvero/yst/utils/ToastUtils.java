/*
 * Shows short toasts and moves the call to the main thread when it comes from another thread.
 */
package com.torvero.yst.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 可在任意线程调用，在主线程显示 */
	public static void showInThread(final Context context, final String msg) {
		// Comparing loopers decides which thread this is. Off the main thread the toast is queued
		// and appears only after showInThread has returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(context, msg);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, msg);
				}
			});
		}
	}
}
