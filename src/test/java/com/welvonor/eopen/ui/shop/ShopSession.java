package com.welvonor.eopen.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Table;

/** The shop and message screens as the seeded merchant 100 (示例小店, 13800138000) uses them. */
public final class ShopSession {

	public static final String MOBILE = "13800138000";

	private ShopSession() {
	}

	/** Logs in as the seeded merchant and keeps the login as the app does. */
	public static JSONObject login(ShopServerRule shop) {
		JSONObject login = shop.call("Login", "mobile", MOBILE, "password", "123456").getJSONObject("data");
		MyApp.getInstance().getMustElement().edit().putString("token", login.getString("token"))
				.putString("merchant_id", login.getString("merchant_id")).putString("owner_id", login.getString("owner_id"))
				.putString("user_id", login.getString("user_id")).putString("mobile", MOBILE)
				.putString("merchant_name", "示例小店").commit();
		return login;
	}

	public static <T extends Activity> T open(ShopServerRule shop, Class<T> c, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		shop.idle();
		return controller.get();
	}

	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

	/** Takes a screen that finished through the rest of its life (pause, stop, destroy). */
	public static void destroy(Activity a) {
		CONTROLLERS.remove(a).pause().stop().destroy();
	}

	public static <T extends Activity> T open(ShopServerRule shop, Class<T> c) {
		return open(shop, c, null);
	}

	/** The Intent that `from` started, checked to open `expected`. */
	public static Intent started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that `from` started, created with its Intent. */
	public static <T extends Activity> T next(ShopServerRule shop, Activity from, Class<T> expected) {
		return open(shop, expected, started(from, expected));
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of a list as its adapter makes it. */
	public static View row(Activity a, int list, int i) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** The rows of a list, without its header and footer views. */
	public static int rows(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The text of the alert shown last. */
	public static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no alert", d);
		return ((TextView) d.findViewById(R.id.sweet_content_text)).getText().toString();
	}

	public static void confirmAlert(ShopServerRule shop) {
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
	}

	/** Picks item `which` of the share panel shown last (0 微信好友 ...) and returns what was shared. */
	public static cn.sharesdk.framework.Platform.ShareParams share(int which) {
		android.app.AlertDialog panel = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no share panel", panel);
		shadowOf(panel).clickOnItem(which);
		java.util.List<cn.sharesdk.framework.ShareSDK.ShareRecord> all = cn.sharesdk.framework.ShareSDK.getShareRecords();
		return all.isEmpty() ? null : all.get(all.size() - 1).params;
	}

	/** Taps the item that reads text in the latest dialog (an action sheet). */
	public static void tapInDialog(ShopServerRule shop, String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in the dialog", v);
		v.performClick();
		shop.idle();
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A goods row as the app's ShopGoodsBean, the way the goods list hands it to the next screen. */
	public static com.welvonor.eopen.bean.ShopGoodsBean goodsBean(ShopServerRule shop, String token, String productId) {
		return com.alibaba.fastjson.JSON.parseObject(shop.call("Productdetail", "token", token, "merchant_id", "100",
				"product_id", productId).getString("data"), com.welvonor.eopen.bean.ShopGoodsBean.class);
	}

	public static Table table(ShopServerRule shop, String name) {
		return shop.store().table(name);
	}

	/** A row of a store table by its id. */
	public static JSONObject get(ShopServerRule shop, String table, String id) {
		return shop.store().table(table).get(id);
	}
}
