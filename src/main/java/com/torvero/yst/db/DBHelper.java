/*
 * Provides a single SQLiteOpenHelper for the SDK database file, rebuilt only when the caller's
 * application context differs from the cached one. The helper defines no schema of its own, so
 * onCreate and onUpgrade stay empty and DBManager.createTable adds tables on demand.
 */
package com.torvero.yst.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK的本地数据库。各表由DAO按自己的表名和字段在第一次使用时建立(DBManager.createTable)
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "yst_sdk.db";
	public static final int DB_VERSION = 1;

	private static DBHelper instance;
	private final Context mAppContext;

	private DBHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		mAppContext = appContext;
	}

	/**
	 * One helper per application context.
	 */
	public static synchronized DBHelper getHelper(Context context) {
		// A context that has no application context is used as it is, so the cache key is normally
		// the application context and not an Activity.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The check uses reference identity: any different context object replaces the cached
		// helper, and DBManager then rebinds to the new helper.
		if (instance == null || instance.mAppContext != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
