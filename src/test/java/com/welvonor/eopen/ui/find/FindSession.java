package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The find screens as the seeded merchant 100 (示例小店, owner 102) uses them. */
public final class FindSession {

	public static final String MOBILE = "13800138000";
	public static final String ME = "102";

	private FindSession() {
	}

	/** Logs in as the seeded merchant and keeps the login as the app does; returns the token. */
	public static String login(ShopServerRule shop) {
		JSONObject login = shop.call("Login", "mobile", MOBILE, "password", "123456").getJSONObject("data");
		MyApp.getInstance().getMustElement().edit().putString("token", login.getString("token"))
				.putString("merchant_id", login.getString("merchant_id")).putString("owner_id", login.getString("owner_id"))
				.putString("user_id", login.getString("user_id")).putString("username", "示例小店")
				.putString("mobile", MOBILE).commit();
		return login.getString("token");
	}

	public static <T extends Activity> T open(ShopServerRule shop, Class<T> c, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		T a = Robolectric.buildActivity(c, intent).setup().get();
		shop.idle();
		return a;
	}

	/** The Intent that `from` started, checked to open `expected`. */
	public static Intent started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The goods picker's answer when one product, by its id, was chosen. */
	public static Intent picked(String productId) {
		ShopGoodsBean goods = new ShopGoodsBean();
		goods.setProduct_id(productId);
		ArrayList<ShopGoodsBean> chosen = new ArrayList<>();
		chosen.add(goods);
		return new Intent().putExtra("mygoodlist", chosen);
	}

	/** Posts a story as the logged-in merchant, straight to the server; returns its id. */
	public static String post(ShopServerRule shop, String token, String message, String... kv) {
		String[] args = new String[6 + kv.length];
		String[] base = {"token", token, "merchant_id", "100", "message", message};
		System.arraycopy(base, 0, args, 0, 6);
		System.arraycopy(kv, 0, args, 6, kv.length);
		return shop.call("storyadd", args).getJSONObject("data").getString("id");
	}

	/** The text of the latest dialog (SweetAlertDialog), or null when none shows. */
	public static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.sweet_content_text);
		return t == null ? null : t.getText().toString();
	}

	/** Presses the confirm button of the latest alert. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
	}

	/** Taps the item of the latest action sheet (controller.ActionSheet) that reads label. */
	public static void sheet(String label) {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no sheet item " + label);
	}
}
