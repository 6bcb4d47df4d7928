/*
 * Records app sessions in the AppConn table. insertConn adds a row with the open time and
 * remembers its id in xml, and updateConn later writes the leave time into that remembered row.
 * getLastConns returns the newest rows for statistics.
 */
package com.torvero.yst.dao.sys;

import android.content.ContentValues;
import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用连接记录：打开的时间(insertConn)和离开的时间(updateConn)
 */
public class AppConnDao extends Yst_BaseDao {
	public static final String TABLE_NAME = "AppConn";
	public static final String FIELDS = "connTime, leaveTime";
	private static final String KEY_CONN_ID = "appConnId";

	public AppConnDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	public void insertConn() {
		ContentValues values = new ContentValues();
		values.put("connTime", DateUtils.formatDateTime(DateUtils.now(), DateUtils.DATE_TIME));
		long id = getDb().insert(TABLE_NAME, values);
		// The id is kept in xml rather than in a field because this class has no shared instance,
		// so a later AppConnDao can still find the row.
		XmlUtils.saveToXml(context, KEY_CONN_ID, "" + id);
	}

	public void updateConn() {
		String id = XmlUtils.getFromXml(context, KEY_CONN_ID, "");
		// There is nothing to update before the first insertConn.
		if (isEmpty(id)) {
			return;
		}
		execSQL("update " + TABLE_NAME + " set leaveTime=? where _id=?",
				new Object[] { DateUtils.formatDateTime(DateUtils.now(), DateUtils.DATE_TIME), id });
	}

	/** 最近的几条记录(connTime, leaveTime) */
	public ArrayList<HashMap<String, String>> getLastConns(int cnt) {
		// Rows come newest first by _id, and cnt is the row limit.
		return findList("select connTime, leaveTime from " + TABLE_NAME + " order by _id desc limit " + cnt);
	}
}
