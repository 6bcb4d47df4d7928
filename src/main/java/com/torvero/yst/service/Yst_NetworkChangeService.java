/*
 * Android service that keeps the chat login going. It checks the network when started and on each
 * connectivity broadcast. When the network is up and XmppLogin is neither logged in nor logging
 * in, it starts an automatic login. Each connectivity broadcast is also republished as a
 * package-local broadcast carrying the connected flag, and passed to ListenerManager's network
 * listeners.
 */
package com.torvero.yst.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.torvero.yst.api.Const;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.xmpp.XmppLogin;

/**
 * 连接服务：启动时连接聊天服务器；网络变化时广播Const.ACTION_NETWORK_STATUS、
 * 通知ListenerManager的网络监听，网络恢复而没有登录时重新登录
 */
public class Yst_NetworkChangeService extends Service {

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = NetUtils.getInstance(context).isNetworkConnected();
			Intent status = new Intent(Const.ACTION_NETWORK_STATUS);
			// setPackage limits delivery of this status broadcast to receivers inside this app.
			status.setPackage(getPackageName());
			status.putExtra(Const.ACTION_NETWORK_STATUS_KEY, connected);
			sendBroadcast(status);
			ListenerManager.getInstance().notiNetworkStatus(connected);
			if (connected) {
				connServer();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered for the whole life of the service and removed in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (NetUtils.getInstance(this).isNetworkConnected()) {
			connServer();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and repeats the login check.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void connServer() {
		XmppLogin login = XmppLogin.getInstance(this);
		// The check is skipped while logged in or while a login is in progress, so repeated
		// broadcasts do not start overlapping logins.
		if (!login.hasLogin() && !login.isLogining()) {
			login.autoLoginServer(null);
		}
	}
}
