/*
 * A process-wide singleton that posts notifications on one channel and records the ids it posted,
 * so cancelAll clears only those. getInstance keeps the application context and refreshes it on
 * each call. postPushNotification picks the id, creates the channel on Android 8.0 and later,
 * builds a PendingIntent that uses the id as its request code, and records the id; cancel forgets
 * it.
 */
package com.torvero.android.yst.ui.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK的通知栏消息
 */
public class NotificationManagerUtil {
	/** 聊天通知的id */
	public static int notiId = 1200;
	/**
	 * The channel is created only when missing, so it takes the title of the first notification
	 * posted as its name.
	 */
	public static final String CHANNEL_ID = "yst_chat";

	private static NotificationManagerUtil instance;
	private Context mContext;
	/** 已显示的通知id，cancelAll只清这些 */
	private final Set<Integer> mPostedIds = new HashSet<Integer>();

	private NotificationManagerUtil(Context context) {
		mContext = context;
	}

	public static synchronized NotificationManagerUtil getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's Activity.
			instance = new NotificationManagerUtil(context.getApplicationContext());
		} else {
			instance.mContext = context.getApplicationContext();
		}
		return instance;
	}

	private NotificationManager getManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示通知，点击时打开intent。id为0时用intent的"clearNotiId"(没有则notiId)，界面打开后据此清除
	 */
	public void postPushNotification(Intent intent, String message, String title, boolean sound,
			boolean vibrate, int id) {
		// For example, id 5 gives 5; id 0 with clearNotiId 1201 gives 1201; id 0 with no extra
		// gives notiId 1200. The opened screen cancels by that same extra.
		int nid = id != 0 ? id : intent.getIntExtra("clearNotiId", notiId);
		NotificationManager nm = getManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Android 12 and later require a mutability flag on PendingIntent.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Using nid as the request code keeps one PendingIntent per id. FLAG_UPDATE_CURRENT
		// replaces the extras when an id is reused.
		PendingIntent pi = PendingIntent.getActivity(mContext, nid, intent, flags);
		int defaults = 0;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification n = new NotificationCompat.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(message)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.build();
		nm.notify(nid, n);
		// The set keeps each id once, however often it is posted.
		mPostedIds.add(nid);
	}

	public void cancel(int id) {
		getManager().cancel(id);
		mPostedIds.remove(id);
	}

	public void cancelAll() {
		NotificationManager nm = getManager();
		// Only ids posted through this instance since the process started are known here.
		for (Integer id : mPostedIds) {
			nm.cancel(id);
		}
		mPostedIds.clear();
	}
}
