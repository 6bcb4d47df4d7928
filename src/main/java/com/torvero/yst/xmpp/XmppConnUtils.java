/*
 * Talks to the chat server over HTTP. Each action is a form POST whose URL is built from the
 * stored host and port, and the reply is parsed as JSON. After login, one daemon thread calls the
 * "poll" action every POLL_INTERVAL ms with the login id and session, and posts each returned
 * message to XmppChatListener.onReceive on the main thread. A reply whose status is not 1 stops
 * polling and reports the lost connection to XmppLogin on the main thread.
 */
package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.XmlUtils;
import com.welvonor.eopen.net.MyNet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与聊天服务器的连接：请求走HTTP(服务器地址/xmpp/动作)，登录后每隔几秒取一次发给自己的消息
 */
public class XmppConnUtils {
	public static final String DEFAULT_SERVER_IP = "xmpp.sdkvendor.example";
	public static final int DEFAULT_SERVER_PORT = 5222;
	private static final String KEY_IP = "xmpp_server_ip";
	private static final String KEY_PORT = "xmpp_server_port";
	private static final long POLL_INTERVAL = 1000;

	private static XmppConnUtils instance;
	private Context mContext;
	private Thread mPollThread;

	private XmppConnUtils(Context context) {
		mContext = context;
	}

	public static synchronized XmppConnUtils getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnUtils(context);
		} else {
			// Later calls swap in the newest context, so preference reads and XmppLogin lookups
			// use the most recent caller's context.
			instance.mContext = context;
		}
		return instance;
	}

	public void setServerIp(String serverIp) {
		XmlUtils.saveToXml(mContext, KEY_IP, serverIp);
	}

	public void setServerPort(int port) {
		XmlUtils.saveToXml(mContext, KEY_PORT, "" + port);
	}

	public String getServerIp() {
		return XmlUtils.getFromXml(mContext, KEY_IP, DEFAULT_SERVER_IP);
	}

	public int getServerPort() {
		try {
			// A stored port that is not a number falls back to the default port.
			return Integer.parseInt(XmlUtils.getFromXml(mContext, KEY_PORT, "" + DEFAULT_SERVER_PORT));
		} catch (NumberFormatException e) {
			return DEFAULT_SERVER_PORT;
		}
	}

	public String getUrl(String action) {
		return MyNet.local("http://" + getServerIp() + ":" + getServerPort() + "/xmpp/" + action);
	}

	/** 提交一个动作，返回服务器的json应答 */
	public JSONObject post(String action, Map<String, String> params) throws Exception {
		// A body that is not JSON throws JSONException, and HTTP failures throw IOException; both
		// reach the caller.
		return new JSONObject(HttpJsonUtils.post(getUrl(action), params));
	}

	/** 开始接收消息(登录成功后) */
	public synchronized void startPoll() {
		// Only one poll thread exists at a time, so a second call does nothing while one is set.
		if (mPollThread != null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		mPollThread = new Thread("yst-xmpp") {
			@Override
			public void run() {
				// The loop compares itself with mPollThread, so once stopPoll clears or replaces
				// the field, the old thread leaves after its current pass.
				while (mPollThread == this) {
					pollOnce(handler);
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						// An interrupt during sleep, such as the one stopPoll sends, ends the loop
						// at once.
						break;
					}
				}
			}
		};
		mPollThread.setDaemon(true);
		mPollThread.start();
	}

	public synchronized void stopPoll() {
		if (mPollThread != null) {
			mPollThread.interrupt();
			mPollThread = null;
		}
	}

	private void pollOnce(Handler handler) {
		final XmppLogin login = XmppLogin.getInstance(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", login.getLoginId());
		params.put("session", login.getSession());
		try {
			JSONObject res = post("poll", params);
			if (res.optInt("status") != 1) {
				final String err = res.optString("msg");
				// stopPoll runs on this poll thread itself. It clears the field and interrupts
				// this thread, so the following sleep throws at once and the loop breaks.
				stopPoll();
				handler.post(new Runnable() {
					@Override
					public void run() {
						login.onConnLost(err);
					}
				});
				return;
			}
			JSONArray msgs = res.optJSONArray("data");
			// A missing data array means there are no messages. Each message is posted separately
			// to the main thread, in the order the server listed them.
			for (int i = 0; msgs != null && i < msgs.length(); i++) {
				final JSONObject msg = msgs.getJSONObject(i);
				handler.post(new Runnable() {
					@Override
					public void run() {
						XmppChatListener.onReceive(mContext, msg);
					}
				});
			}
		} catch (Exception e) {
			// Network and parse errors are only logged, and polling goes on with the next pass.
			// Messages posted before the error are still delivered.
			Lg.error(e);
		}
	}
}
