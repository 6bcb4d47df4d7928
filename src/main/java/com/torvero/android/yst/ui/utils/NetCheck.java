/*
 * Keeps the host Activity's "yst_page_error" view in step with the network and chat login state,
 * and reports to INetCallback. init finds the view and shows it according to current connectivity.
 * regListener subscribes to network changes in ListenerManager, and connectAgain logs in again
 * through XmppLogin. init needs the content view already set, and unregListener undoes
 * regListener.
 */
package com.torvero.android.yst.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.XmppLogin;

/**
 * 网络与聊天连接的检查：断开时显示界面上的yst_page_error，点击它(connectAgain)重新连接
 */
public class NetCheck {

	public interface INetCallback {
		public void onNetError();

		public void onLoginSucess();
	}

	private Context mContext;
	private INetCallback mCallback;
	/**
	 * Stays null when the context is not an Activity or the view is not found; showError then does
	 * nothing.
	 */
	private View mErrorView;
	private ListenerManager.ListenerNetworkStatus mListener;

	/** 可在Activity的字段初始化时建立，这时不读context */
	public NetCheck(Context context, INetCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	/** 找到错误提示视图，按当前网络显示或隐藏 */
	public void init() {
		// findViewById only works after setContentView, so init must run after it.
		if (mContext instanceof Activity) {
			mErrorView = ((Activity) mContext).findViewById(ResUtils.getId(mContext, "yst_page_error"));
		}
		showError(!NetUtils.getInstance(mContext).isNetworkConnected());
	}

	/** 监听网络变化：恢复时没登录就重新连接，断开时显示错误 */
	public void regListener() {
		ListenerManager.getInstance().addListenerNetworkStatus(
				mListener = new ListenerManager.ListenerNetworkStatus() {
					@Override
					public void onNetworkStatus(boolean connected) {
						if (connected) {
							showError(false);
							// Reconnects only when neither logged in nor already logging in, so a
							// second login is not started.
							if (!XmppLogin.getInstance(mContext).hasLogin()
									&& !XmppLogin.getInstance(mContext).isLogining()) {
								connectAgain();
							}
						} else {
							showError(true);
							// mCallback is called without a null check, so a non-null callback is
							// required.
							mCallback.onNetError();
						}
					}
				});
	}

	/** 停止监听网络变化(界面销毁时) */
	public void unregListener() {
		// Removes the instance that regListener stored.
		ListenerManager.getInstance().removeListenerNetworkStatus(mListener);
	}

	/** 重新连接聊天服务器 */
	public void connectAgain() {
		// With no network the error is shown right away and no login is attempted.
		if (!NetUtils.getInstance(mContext).isNetworkConnected()) {
			showError(true);
			mCallback.onNetError();
			return;
		}
		XmppLogin.getInstance(mContext).autoLoginServer(new BaseApi.LoginListener() {
			@Override
			public void onSucess() {
				showError(false);
				mCallback.onLoginSucess();
			}

			@Override
			public void onFailed(int code, String errmsg) {
				showError(true);
				mCallback.onNetError();
			}
		});
	}

	private void showError(boolean show) {
		if (mErrorView != null) {
			mErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
