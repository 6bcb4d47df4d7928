/*
 * Builds the JSON text of an appStartInfo message: a type plus a data object with the company, app
 * and user ids and rows read from AppStartInfoDao and AppConnDao. The singleton only keeps the
 * latest context for those DAOs.
 */
package com.torvero.yst.dao.beans;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装隐藏消息/统计数据，格式同隐藏消息: {"type":..., "data":{...}}
 */
public class SendHideChatTools {
	private static SendHideChatTools instance;
	private Context mContext;

	private SendHideChatTools(Context context) {
		mContext = context;
	}

	public static synchronized SendHideChatTools getIntance(Context context) {
		if (instance == null) {
			instance = new SendHideChatTools(context);
		} else {
			instance.mContext = context;
		}
		return instance;
	}

	/**
	 * 应用使用统计：最近7天的启动次数、使用时长，最近10次的打开/离开时间
	 */
	public String getAppStartInfo() {
		try {
			JSONObject data = new JSONObject();
			// Each value is concatenated with "" so a null constant is written as the text "null"
			// instead of dropping the key.
			data.put("viIden", "" + Const.vilden);
			data.put("comId", "" + Const.comId);
			data.put("userNo", "" + Const.sta_userNo);
			data.put("kind", "android");
			// This takes the last 7 days by startDay and the last 10 connections by _id, each row
			// becoming an object of column names to text.
			data.put("starts", toArray(AppStartInfoDao.getInstance(mContext).getLastDays(7)));
			data.put("conns", toArray(new AppConnDao(mContext).getLastConns(10)));
			JSONObject json = new JSONObject();
			json.put("type", "appStartInfo");
			json.put("data", data);
			return json.toString();
		} catch (JSONException e) {
			// A JSON error gives null, which the caller must handle.
			return null;
		}
	}

	private JSONArray toArray(List<HashMap<String, String>> rows) {
		JSONArray arr = new JSONArray();
		for (HashMap<String, String> row : rows) {
			arr.put(new JSONObject(row));
		}
		return arr;
	}
}
