/*
 * Base for the DAOs. Subclasses put their work in exec, and loadData runs it on a new thread and
 * reports mResult or mErrMsg to the callback on the main thread. postData sends a parameter map to
 * the upload URL and hands a non-empty answer to the subclass's analyseData, which calls error to
 * mark failure. The same objects reach a local table through getDb, which asks for the table to be
 * created from tableName and fields before each use.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.api.Const;
import com.torvero.yst.db.DBManager;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.xmpp.XmppLogin;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * DAO基类：向SDK服务器(Const.m_url_file_upload)提交请求、分析应答(analyseData)，以及本地表tableName的读写。
 * loadData在后台线程执行exec()，结果在主线程回调。
 */
public abstract class Yst_BaseDao {

	/** 执行结果回调(主线程) */
	public interface IDaoCallback {
		public void exec(boolean success, Object result);
	}

	protected Context context;
	protected String tableName;
	protected String fields;
	/** 数据库，第一次读写时取得 */
	protected DBManager db;

	/**
	 * No method in this class sets these, so the getters return them as they are; getPhoneSize
	 * gives "*" while both are empty.
	 */
	protected String mPhoWidth = "";
	protected String mPhoHeight = "";
	protected String mBrand = "";
	protected String mModel = "";

	/** 本次执行的错误信息，没有错误为null */
	protected String mErrMsg;
	/** 最后一次服务器的应答 */
	protected String mResult;

	public Yst_BaseDao(Context context, String tableName, String fields) {
		// The context may be an Activity that is not attached yet, so nothing is read from it here.
		this.context = context;
		this.tableName = tableName;
		this.fields = fields;
	}

	/** 执行(后台线程) */
	public abstract void exec() throws Exception;

	/** 分析服务器应答 */
	protected void analyseData(String data) throws JSONException {
	}

	/**
	 * 在后台执行exec()，回调success=没有错误，result=应答或错误信息
	 */
	public void loadData(final IDaoCallback callback) {
		// The handler is bound to the main looper so the callback runs on the UI thread, whichever
		// thread called loadData.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean ok;
				Object result;
				// These are reset on each run because the DAOs are reused singletons, and an
				// earlier error would otherwise fail this run.
				mErrMsg = null;
				mResult = null;
				try {
					exec();
					// Success only means nothing called error; the result is then the last server
					// answer, which is null when exec never posted.
					ok = mErrMsg == null;
					result = ok ? mResult : mErrMsg;
				} catch (Exception e) {
					Lg.error(e);
					ok = false;
					result = e.toString();
				}
				final boolean fOk = ok;
				final Object fResult = result;
				// Without a callback exec still runs, and only the report is dropped.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.exec(fOk, fResult);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 提交到服务器，应答交给analyseData
	 */
	protected void postData(Map<String, String> maps) throws Exception {
		String res = HttpJsonUtils.post(MyNet.local(Const.m_url_file_upload), maps);
		// mResult becomes the callback's result on success, so it holds the raw answer rather than
		// anything analyseData parsed.
		mResult = res;
		debug("返回结果: " + res);
		// An empty answer, or the text "null", is an error naming the action, and analyseData is
		// skipped.
		if (isEmpty(res)) {
			error("服务器没有返回数据:" + maps.get("action"));
			return;
		}
		analyseData(res);
	}

	/**
	 * 服务端记录(后台提交，不等结果)
	 */
	public void saveLog(final String type, final String msg) {
		// Unlike loadData there is no callback and no error state, and failures are only logged;
		// the guest id comes from Const.sta_userNo, not from the login.
		final Map<String, String> maps = new HashMap<String, String>();
		maps.put("action", "saveLog");
		maps.put("viIden", Const.vilden);
		maps.put("comId", Const.comId);
		maps.put("guestId", Const.sta_userNo);
		maps.put("logType", type);
		maps.put("logMsg", msg);
		maps.put("actionTime", "" + System.currentTimeMillis() / 1000);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpJsonUtils.post(MyNet.local(Const.m_url_file_upload), maps);
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}.start();
	}

	// ---------------- 用户与设备信息 ----------------

	/** 当前登录(注册)的用户号 */
	protected String getUserNo() {
		return XmppLogin.getInstance(context).getLoginId();
	}

	/** 当前绑定用户的MD5 id */
	protected String getMyMD5UID() {
		return Chat_BindDao.getMyMD5UID(context);
	}

	/** 有注册的用户号和密码 */
	protected boolean hasReg() {
		return XmppLogin.getInstance(context).hasReg();
	}

	protected String getAppTitile() {
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence label = context.getPackageManager().getApplicationLabel(info);
		return label == null ? "" : label.toString();
	}

	protected String getAppName() {
		return context.getPackageName();
	}

	protected String getBrand() {
		return mBrand;
	}

	protected String getPhoneModel() {
		return mModel;
	}

	protected String getPhoneSize() {
		return mPhoWidth + "*" + mPhoHeight;
	}

	protected void saveParamToDB(String key, String value) {
		getDb().saveParam(key, value);
	}

	protected String getParamFromDB(String key) {
		return getDb().getParam(key);
	}

	// ---------------- 本地表 ----------------

	protected DBManager getDb() {
		// getDb runs on every call and requests the table each time, so subclasses need no setup
		// step; DAOs with a null tableName skip the table.
		db = DBManager.getInstance(context);
		if (tableName != null) {
			db.createTable(tableName, fields);
		}
		return db;
	}

	/** 插入tableName一行，fields和objs一一对应 */
	protected boolean insertFieldValue(String fields, Object[] objs) {
		// It builds one placeholder per value, e.g. three objects give "?,?,?", so the field list
		// must name the same number of columns.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < objs.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		try {
			getDb().execSQL("insert into " + tableName + " (" + fields + ") values (" + marks + ")", objs);
			return true;
		} catch (Exception e) {
			// Errors are not thrown: they set mErrMsg and return false.
			error(e);
			return false;
		}
	}

	protected String getValue(String sql) {
		return getValue(sql, null);
	}

	protected String getValue(String sql, String[] args) {
		return getDb().getValue(sql, args);
	}

	protected void execSQL(String sql) {
		getDb().execSQL(sql);
	}

	protected void execSQL(String sql, Object[] args) {
		getDb().execSQL(sql, args);
	}

	protected ArrayList<HashMap<String, String>> findList(String sql) {
		return findList(sql, null);
	}

	protected ArrayList<HashMap<String, String>> findList(String sql, String[] args) {
		return getDb().findList(sql, args);
	}

	// ---------------- 工具 ----------------

	/**
	 * null、空白和文字"null"都算空(服务器应答里没有的字段拼接后是"null")
	 */
	protected boolean isEmpty(String str) {
		// For example, null, "  " and " NULL " are all empty, but "0" is not.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	protected boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	protected int strToInt(String str) {
		try {
			// Surrounding spaces are allowed, e.g. " 42 " gives 42, while null, "abc" or an
			// out-of-range number give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	protected void debug(String msg) {
		Lg.debug(getClass().getSimpleName() + ">>  " + msg);
	}

	protected void error(String msg) {
		// This sets the error that loadData turns into a failed callback; a later error in the
		// same run overwrites it.
		mErrMsg = msg;
		Lg.error(getClass().getSimpleName() + ">>  " + msg);
	}

	protected void error(Exception e) {
		mErrMsg = e.toString();
		Lg.error(e);
	}
}
