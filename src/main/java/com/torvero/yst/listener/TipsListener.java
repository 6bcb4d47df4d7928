/*
 * Passes a marketing tip or a registration prompt to every callback registered in a static list.
 */
package com.torvero.yst.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 营销提示(广罩)到时间时的回调，由Yst_TimeService触发
 */
public class TipsListener {

	public interface IActivityNotiCallback {
		public void onShowTips(String tips_msg, String tips_img_url, String tips_href);

		public void onShowRegAct(String regact_msg, String regact_img_url, String regact_href);
	}

	public static List<IActivityNotiCallback> mActivityNotiCallbackList = new ArrayList<IActivityNotiCallback>();

	public static void addActivityNotiCallback(IActivityNotiCallback callback) {
		// Duplicates and nulls are not filtered, so a callback added twice is called twice for
		// each tip.
		mActivityNotiCallbackList.add(callback);
	}

	public static void showTips(String msg, String img, String href) {
		// Loops over a copy, so a callback may register another callback during delivery without a
		// ConcurrentModificationException. The new callback is first called for the next tip.
		for (IActivityNotiCallback cb : new ArrayList<IActivityNotiCallback>(mActivityNotiCallbackList)) {
			cb.onShowTips(msg, img, href);
		}
	}

	public static void showRegAct(String msg, String img, String href) {
		for (IActivityNotiCallback cb : new ArrayList<IActivityNotiCallback>(mActivityNotiCallbackList)) {
			cb.onShowRegAct(msg, img, href);
		}
	}
}
