/*
 * Checks two marketing prompts, a tip and a registration tip, every 10 seconds on a Handler
 * created in onCreate. Their message, image, interval and link are read from shared preferences. A
 * prompt is shown through TipsListener only when it has a message or an image, its interval is
 * positive, and MarketingListDao reports at least that much time since it was last shown. The show
 * time is stored before the callbacks run.
 */
package com.torvero.yst.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.XmlUtils;

/**
 * 计时服务：每隔一段时间检查营销提示(MarketingListDao保存的tips/registerTips)，
 * 距上次显示超过其time秒时，交给TipsListener显示
 */
public class Yst_TimeService extends Service {
	static final long CHECK_INTERVAL = 10 * 1000;

	private Handler mHandler;
	private final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			try {
				checkTips();
			} catch (Exception e) {
				Lg.error(e);
			}
			// The check is rescheduled after every run, including one that threw, so a single
			// exception does not end the loop.
			mHandler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The pending check is removed first, so repeated startService calls leave a single check
		// chain and do not stack several.
		mHandler.removeCallbacks(mCheck);
		mHandler.postDelayed(mCheck, CHECK_INTERVAL);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheck);
		super.onDestroy();
	}

	void checkTips() {
		String msg = XmlUtils.getFromXml(this, MarketingListDao.const_tips_msg, "");
		String img = XmlUtils.getFromXml(this, MarketingListDao.const_tips_img, "");
		long time = toLong(XmlUtils.getFromXml(this, MarketingListDao.const_tips_time, ""));
		// For example, with time "30" the tip shows once the last-run difference reaches 30. A
		// missing or non-numeric time parses to 0, which turns this tip off.
		if (hasContent(msg, img) && time > 0 && MarketingListDao.getLastRunDiffTime_tips(this) >= time) {
			// The time is stored before showing, so a callback that throws still counts as shown
			// and the next check waits a full interval.
			MarketingListDao.storeOpTime_tips(this);
			TipsListener.showTips(msg, img, XmlUtils.getFromXml(this, MarketingListDao.const_tips_position, ""));
		}

		msg = XmlUtils.getFromXml(this, MarketingListDao.const_registerTips_msg, "");
		img = XmlUtils.getFromXml(this, MarketingListDao.const_registerTips_img, "");
		time = toLong(XmlUtils.getFromXml(this, MarketingListDao.const_registerTips_time, ""));
		if (hasContent(msg, img) && time > 0 && MarketingListDao.getLastRunDiffTime_reg_tips(this) >= time) {
			MarketingListDao.storeOpTime_reg_tips(this);
			TipsListener.showRegAct(msg, img,
					XmlUtils.getFromXml(this, MarketingListDao.const_registerTips_position, ""));
		}
	}

	private boolean hasContent(String msg, String img) {
		return !isEmpty(msg) || !isEmpty(img);
	}

	private boolean isEmpty(String s) {
		// Blank text and the literal text "null", in any letter case, count as empty.
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	private long toLong(String s) {
		try {
			// The text is trimmed before parsing. Null, blank or non-numeric input ends in the
			// catch and gives 0.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
