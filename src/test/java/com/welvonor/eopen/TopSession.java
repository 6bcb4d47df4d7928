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

	/** Every text shown in the view and its children, joined by "|". */
	static String texts(android.view.View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/** The texts of the adapter's rows (headers and footers too) of a list. */
	static String rows(android.widget.AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				collect(row, sb);
			}
		}
		return sb.toString();
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private TopSession() {
	}
}
