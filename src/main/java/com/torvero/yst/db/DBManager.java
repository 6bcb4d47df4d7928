/*
 * Wraps one SQLiteOpenHelper as the shared database gateway for DAOs. getInstance first asks
 * DBHelper for the helper of the caller's context and rebinds the singleton when that helper
 * changed, so both classes stay paired. Tables are created lazily through createTable and
 * remembered per instance. Queries return rows as lists of string maps or a single value. The
 * SysParam table stores key/value settings through saveParam and getParam, and each of these
 * creates the table before use.
 */
package com.torvero.yst.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 数据库访问(单例)。BaseApi.initDb()里初始化；DAO在此之前使用时按当前context初始化
 */
public class DBManager {
	/** 系统参数表(键值) */
	public static final String TABLE_PARAM = "SysParam";

	private static DBManager instance;
	private final SQLiteOpenHelper mDatabaseHelper;
	/**
	 * Holds the names of the tables that this instance has already created. A new instance, made
	 * after a helper change, starts empty and issues the create-if-not-exists statements again;
	 * for tables that already exist these do nothing.
	 */
	private final Set<String> mCreatedTables = new HashSet<String>();

	private DBManager(SQLiteOpenHelper helper) {
		mDatabaseHelper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null || instance.mDatabaseHelper != helper) {
			instance = new DBManager(helper);
		}
	}

	/** 以context的数据库为准(没初始化或换了应用时重新初始化) */
	public static synchronized DBManager getInstance(Context context) {
		initializeInstance(DBHelper.getHelper(context));
		return instance;
	}

	public SQLiteDatabase openDatabase() {
		return mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * 建表: _id自增主键加上fields(逗号分隔)各列
	 */
	public synchronized void createTable(String table, String fields) {
		// The table is looked up by name only, so a second call for the same table with different
		// fields is ignored once the table is known.
		if (mCreatedTables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("create table if not exists " + table
				+ " (_id integer primary key autoincrement");
		// Pieces are trimmed and empty ones are skipped, so "a, ,b," adds columns a and b. Each
		// piece is appended as written, so it may carry a type. For example, "paramKey,
		// paramValue" gives "create table if not exists SysParam (_id integer primary key
		// autoincrement, paramKey, paramValue)".
		for (String f : fields.split(",")) {
			if (f.trim().length() > 0) {
				sql.append(", ").append(f.trim());
			}
		}
		sql.append(")");
		openDatabase().execSQL(sql.toString());
		// The name is recorded only after execSQL returns, so a failed create is attempted again
		// on the next call.
		mCreatedTables.add(table);
	}

	public void execSQL(String sql) {
		openDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		openDatabase().execSQL(sql, args);
	}

	/** 插入一行，返回_id(失败为-1) */
	public long insert(String table, ContentValues values) {
		return openDatabase().insert(table, null, values);
	}

	public ArrayList<HashMap<String, String>> findList(String sql, String[] args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = openDatabase().rawQuery(sql, args);
		try {
			// Each column is read with getString and stored under its column name. When two
			// columns share a name, the later column's value overwrites the earlier one in the row
			// map.
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					row.put(names[i], c.getString(i));
				}
				list.add(row);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 第一行第一列的值，没有记录为null */
	public String getValue(String sql, String[] args) {
		Cursor c = openDatabase().rawQuery(sql, args);
		try {
			if (c.moveToFirst()) {
				return c.getString(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	/** 取一行中的字段值，没有时为"" */
	public String getFieldValue(Map<String, String> maps, String field) {
		String value = maps.get(field);
		return value == null ? "" : value;
	}

	// ---------- 系统参数 ----------

	public void saveParam(String key, String value) {
		createTable(TABLE_PARAM, "paramKey, paramValue");
		SQLiteDatabase db = openDatabase();
		// The delete runs first, so each save leaves a single row for the key. getParam reads the
		// first matching row.
		db.execSQL("delete from " + TABLE_PARAM + " where paramKey=?", new Object[] { key });
		db.execSQL("insert into " + TABLE_PARAM + " (paramKey, paramValue) values (?, ?)",
				new Object[] { key, value });
	}

	public String getParam(String key) {
		// The table is created before reading, so a lookup on a fresh database returns null and
		// does not fail on a missing table.
		createTable(TABLE_PARAM, "paramKey, paramValue");
		return getValue("select paramValue from " + TABLE_PARAM + " where paramKey=?",
				new String[] { key });
	}
}
