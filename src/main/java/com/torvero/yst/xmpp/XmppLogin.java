/*
 * Keeps the chat account's login state in one shared instance. autoLoginServer reads the account
 * and password from the local parameter table and passes them to login. login posts them to the
 * server on a new thread. On success it stores the session, marks the account logged in and starts
 * polling through XmppConnUtils, then reports to the listener on the main thread. disconnect stops
 * polling and clears that state; loginOut first starts a logout request, and onConnLost clears the
 * same way before passing the error to the failure and other-device listeners.
 */
package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.RegisterDeviceToServerDao;
import com.torvero.yst.db.DBManager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天帐号的登录状态。帐号和密码是注册时服务器给的(RegisterDeviceToServerDao存在本地参数表)
 */
public class XmppLogin {
	private static XmppLogin instance;
	private Context mContext;
	/**
	 * Written by the login thread and read from others, hence volatile; mIsLogining is true only
	 * while a login request is in flight.
	 */
	private volatile boolean mHasLogin = false;
	private volatile boolean mIsLogining = false;
	/** 本次登录的会话，同一帐号在别处登录后失效 */
	private volatile String mSession = "";

	private XmppLogin(Context context) {
		mContext = context;
	}

	/**
	 * The first instance is kept for good; a later non-null context replaces the stored one, while
	 * a null one leaves it.
	 */
	public static synchronized XmppLogin getInstance(Context context) {
		if (instance == null) {
			instance = new XmppLogin(context);
		} else if (context != null) {
			instance.mContext = context;
		}
		return instance;
	}

	public String getLoginId() {
		return DBManager.getInstance(mContext).getParam(RegisterDeviceToServerDao.CONST_USERNAME);
	}

	public String getLoginPwd() {
		return DBManager.getInstance(mContext).getParam(RegisterDeviceToServerDao.CONST_PASSWORD);
	}

	/** 有帐号和密码就算注册了 */
	public boolean hasReg() {
		return !StringUtils.isEmpty(getLoginId()) && !StringUtils.isEmpty(getLoginPwd());
	}

	public boolean hasLogin() {
		return mHasLogin;
	}

	public boolean isLogining() {
		return mIsLogining;
	}

	String getSession() {
		return mSession;
	}

	/** 用保存的帐号登录 */
	public void autoLoginServer(BaseApi.LoginListener callback) {
		// This failure is reported on the calling thread with code 0, not posted to the main
		// thread as login's results are.
		if (!hasReg()) {
			failed(callback, 0, "本手机还没注册到服务器");
			return;
		}
		login(getLoginId(), getLoginPwd(), callback);
	}

	/**
	 * 登录(后台)，成功后保存帐号并开始接收消息；回调在主线程
	 */
	public void login(final String userNo, final String password, final BaseApi.LoginListener callback) {
		// Set before the thread starts, so isLogining is already true when login returns.
		mIsLogining = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int code = 0;
				String err = null;
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user", userNo);
					params.put("password", password);
					params.put("resource", "android");
					JSONObject res = XmppConnUtils.getInstance(mContext).post("login", params);
					// Any status but 1 is a failure: code defaults to 1 and the message to 登录失败
					// when the server sends none, and an exception gives code -1. err stays null
					// only on success, which is what the posted runnable tests.
					if (res.optInt("status") == 1) {
						if (!userNo.equals(getLoginId()) || !password.equals(getLoginPwd())) {
							DBManager.getInstance(mContext).saveParam(RegisterDeviceToServerDao.CONST_USERNAME, userNo);
							DBManager.getInstance(mContext).saveParam(RegisterDeviceToServerDao.CONST_PASSWORD, password);
						}
						mSession = res.optString("session");
						mHasLogin = true;
						Const.sta_userNo = userNo;
						XmppConnUtils.getInstance(mContext).startPoll();
					} else {
						code = res.optInt("code", 1);
						err = res.optString("msg", "登录失败");
					}
				} catch (Exception e) {
					Lg.error(e);
					code = -1;
					err = e.toString();
				}
				// Cleared before the result is posted, so a listener that checks isLogining
				// already sees false.
				mIsLogining = false;
				final int fCode = code;
				final String fErr = err;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (fErr == null) {
							if (callback != null) {
								callback.onSucess();
							}
						} else {
							failed(callback, fCode, fErr);
						}
					}
				});
			}
		}.start();
	}

	private void failed(BaseApi.LoginListener callback, int code, String err) {
		Lg.error("登录失败:" + err);
		if (callback != null) {
			callback.onFailed(code, err);
		}
	}

	/** 断开(不通知服务器) */
	public void disconnect() {
		XmppConnUtils.getInstance(mContext).stopPoll();
		mHasLogin = false;
		mSession = "";
	}

	/** 登出 */
	public void loginOut() {
		// The parameters are built before disconnect clears mSession, so the request still carries
		// the session being closed. Without a login, only the local state is cleared.
		if (mHasLogin) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("user", getLoginId());
			params.put("session", mSession);
			new Thread() {
				@Override
				public void run() {
					try {
						XmppConnUtils.getInstance(mContext).post("logout", params);
					} catch (Exception e) {
						Lg.error(e);
					}
				}
			}.start();
		}
		disconnect();
	}

	/**
	 * 服务器不再接受本次会话(帐号在别处登录了)
	 */
	void onConnLost(String err) {
		disconnect();
		ListenerManager.getInstance().notiFailed("", err);
		if (BaseApi.instance != null && BaseApi.instance.getLoginOnOtherDeviceListener() != null) {
			BaseApi.instance.getLoginOnOtherDeviceListener().onLoginOnOtherError(null, err);
		}
	}
}
