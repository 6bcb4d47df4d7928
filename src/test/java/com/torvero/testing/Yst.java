package com.torvero.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Test support for the com.torvero SDK: a clean start, waiting for its worker threads, a second chat user. */
public class Yst {

	/** Clears the SDK's static state left by an earlier test, and the app key that MyApp's start stored. */
	public static void reset(Context context) {
		XmlUtils.saveToXml(context, "comId", "");
		XmppLogin.getInstance(context).disconnect();
		ListenerManager.getInstance().removeMessageListener();
		TipsListener.mActivityNotiCallbackList.clear();
		BaseApi.instance = null;
		Const.comId = null;
		Const.vilden = null;
		Const.sta_userNo = null;
	}

	/** Runs the main looper (50 ms a round) until the condition holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the SDK with the app key and waits until the device is registered and logged in. */
	public static YoukeApi start(Context context, String appKey) {
		YoukeApi api = YoukeApi.getInstance(context);
		api.onAppStart(appKey);
		waitFor(() -> XmppLogin.getInstance(context).hasLogin());
		return api;
	}

	/** Binds the app user to this device's chat account and waits for the server's answer. */
	public static void bind(YoukeApi api, String uid, String name) {
		final Boolean[] ok = new Boolean[1];
		api.bindUid(uid, name, "", "", "", "", "", new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean success, Object result) {
				ok[0] = success;
			}
		});
		waitFor(() -> ok[0] != null);
		assertTrue(ok[0]);
	}

	/** Posts a form to the stand-in server and returns its JSON reply. */
	public static JSONObject post(ShopServer server, String path, String... kv) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		try {
			return JSON.parseObject(HttpJsonUtils.post(server.baseUrl() + path, form));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Another device of the app (key comId) whose user uid/name is bound and logged in, as the
	 * server sees it: {openfireId, session, opID}.
	 */
	public static JSONObject peer(ShopServer server, String comId, String uid, String name) {
		JSONObject reg = post(server, "/mobileapi.php", "action", "register", "viIden", "peer-" + uid, "comId", comId);
		String id = reg.getString("openfireId");
		String opID = Md5Util.getMD5Str(comId + uid);
		post(server, "/mobileapi.php", "action", "bindUid", "guestId", id, "uid", uid, "uname", name, "opID", opID);
		JSONObject login = post(server, "/xmpp/login", "user", id, "password", reg.getString("openfireP"));
		return ShopServer.obj("openfireId", id, "session", login.getString("session"), "opID", opID);
	}
}
