/*
 * Keeps one AppStartInfo row per day with a start count and seconds of use. onInitStart adds a
 * start and sets the resume time, onResume sets it again, and onPause adds the elapsed seconds to
 * today's row, creating the row if needed. The resume time lives in the singleton, so it must be
 * set by a start or resume before onPause counts anything.
 */
package com.torvero.yst.dao.sys;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 每天的启动次数和使用时长(秒)：onInitStart计一次启动，onResume到onPause之间计入使用时长
 */
public class AppStartInfoDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "AppStartInfo";
	public static final String FIELDS = "startDay, startCnt, useSecond";

	private static AppStartInfoDao instance;
	private long mResumeTime = 0;

	private AppStartInfoDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	public static synchronized AppStartInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppStartInfoDao(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	@Override
	public void exec() throws Exception {
	}

	public void onInitStart() {
		String day = today();
		// The update runs first and the insert only when no row exists for today, so the first
		// start of a day creates a row with count 1 and later starts add 1.
		execSQL("update " + TABLE_NAME + " set startCnt=ifnull(startCnt,0)+1 where startDay=?", new Object[] { day });
		if (isEmpty(getValue("select _id from " + TABLE_NAME + " where startDay=?", new String[] { day }))) {
			insertFieldValue(FIELDS, new Object[] { day, 1, 0 });
		}
		mResumeTime = System.currentTimeMillis();
	}

	public void onResume() {
		mResumeTime = System.currentTimeMillis();
	}

	public void onPause() {
		// Zero means no open period, so a second onPause in a row does not count the time twice.
		if (mResumeTime <= 0) {
			return;
		}
		// For example, resuming at 10000 ms and pausing at 73500 ms gives 63 seconds; the leftover
		// milliseconds are dropped.
		long sec = (System.currentTimeMillis() - mResumeTime) / 1000;
		mResumeTime = 0;
		// The time goes to the day of the pause, so a session over midnight counts fully toward
		// the new day.
		String day = today();
		if (isEmpty(getValue("select _id from " + TABLE_NAME + " where startDay=?", new String[] { day }))) {
			insertFieldValue(FIELDS, new Object[] { day, 0, sec });
		} else {
			execSQL("update " + TABLE_NAME + " set useSecond=ifnull(useSecond,0)+? where startDay=?",
					new Object[] { sec, day });
		}
	}

	/** 最近几天的记录(startDay, startCnt, useSecond) */
	public ArrayList<HashMap<String, String>> getLastDays(int days) {
		// Rows are ordered by startDay as text, newest first, and days is the row limit.
		return findList("select startDay, startCnt, useSecond from " + TABLE_NAME + " order by startDay desc limit " + days);
	}

	private String today() {
		return DateUtils.formatDateTime(DateUtils.now(), DateUtils.DATE);
	}
}
