package com.welvonor.eopen;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.RuntimeEnvironment;

/** Logs the seeded merchant (13800138000) in and keeps the session where MyApp reads it. */
final class TopSession {

	static JSONObject login(ShopServerRule shop) {
		JSONObject d = shop.call("Login", "mobile", "13800138000", "password", "123456").getJSONObject("data");
		((MyApp) RuntimeEnvironment.getApplication()).getMustElement().edit()
				.putString("token", d.getString("token")).putString("merchant_id", d.getString("merchant_id"))
				.putString("owner_id", d.getString("owner_id")).putString("mobile", d.getString("mobile")).commit();
		return d;
	}

	private TopSession() {
	}
}
