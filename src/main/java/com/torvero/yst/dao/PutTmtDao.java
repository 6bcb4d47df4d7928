/*
 * Sends usage statistics or a crash report as a putTmt request whose tmtType is the enum
 * constant's name. postData runs each submission on its own DAO, so its type, data and error state
 * live in that object. The answer counts as success only when status is 1.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交统计数据到服务器
 */
public class PutTmtDao extends Yst_BaseDao {
	/** 数据类型：total 应用使用统计，crash 崩溃报告 */
	public enum TmtType {
		/**
		 * name() of these constants is sent as it is, so renaming one changes the value the server
		 * receives.
		 */
		total, crash
	}

	private static PutTmtDao instance;

	private TmtType mType;
	private String mData;

	private PutTmtDao(Context context) {
		super(context, null, null);
	}

	public static synchronized PutTmtDao getIntance(Context context) {
		if (instance == null) {
			instance = new PutTmtDao(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	/** 每次提交用自己的DAO，同时提交的几份数据互不影响 */
	public void postData(TmtType type, String data, IDaoCallback callback) {
		// A fresh instance is used per call because loadData resets and sets mErrMsg on the object
		// it runs on, so the shared singleton's fields stay untouched.
		PutTmtDao dao = new PutTmtDao(context);
		dao.mType = type;
		dao.mData = data;
		dao.loadData(callback);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "putTmt");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", getUserNo());
		maps.put("tmtType", mType.name());
		maps.put("data", mData);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		postData(maps);
	}

	@Override
	protected void analyseData(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		if (json.optInt("status") != 1) {
			error("提交失败,result=" + data);
		}
	}
}
