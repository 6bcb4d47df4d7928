/*
 * Keeps at most one notification callback in a static field and forwards noti and clear to it.
 * While no callback is set, both calls do nothing.
 */
package com.torvero.yst.listener;

/**
 * 收到消息时显示通知栏(由YoukeApi.initSysNoti注册)
 */
public class NotiListener {

	/** CHAT_USER 点对点用户的消息，CHAT_SERVER 客服/服务器的消息 */
	public enum Noti_type {
		CHAT_USER, CHAT_SERVER
	}

	public interface INotiCallback {
		public void noti(String from, String fromMD5User, String fromName, String content, Noti_type notiType);

		public void clear();
	}

	private static INotiCallback mNotiCallback;

	public static void setNotiListener(INotiCallback callback) {
		// A later call replaces the earlier callback, and passing null turns notifications off.
		mNotiCallback = callback;
	}

	public static void noti(String from, String fromMD5User, String fromName, String content, Noti_type notiType) {
		if (mNotiCallback != null) {
			mNotiCallback.noti(from, fromMD5User, fromName, content, notiType);
		}
	}

	public static void clear() {
		if (mNotiCallback != null) {
			mNotiCallback.clear();
		}
	}
}
