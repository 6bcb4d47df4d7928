package com.welvonor.eopen.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** The mine screens as the seeded merchant 100 (示例小店, 13800138000) uses them. */
final class Mine {

	static final String MOBILE = "13800138000";

	private Mine() {
	}

	/** Logs in as the seeded merchant (pay password 123123) and keeps the login as the app does. */
	static JSONObject login(ShopServerRule shop) {
		JSONObject login = shop.call("Login", "mobile", MOBILE, "password", "123456").getJSONObject("data");
		shop.merchant(MOBILE).put("pay_password", "123123");
		MyApp.getInstance().getMustElement().edit().putString("token", login.getString("token"))
				.putString("merchant_id", login.getString("merchant_id")).putString("owner_id", login.getString("owner_id"))
				.putString("user_id", login.getString("user_id")).putString("mobile", MOBILE).commit();
		return login;
	}

	static <T extends Activity> T open(ShopServerRule shop, Class<T> c, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		T a = Robolectric.buildActivity(c, intent).setup().get();
		shop.idle();
		return a;
	}

	static <T extends Activity> T open(ShopServerRule shop, Class<T> c) {
		return open(shop, c, null);
	}

	/** The Intent that `from` started, checked to open `expected`. */
	static Intent started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that `from` started, created with its Intent. */
	static <T extends Activity> T next(ShopServerRule shop, Activity from, Class<T> expected) {
		return open(shop, expected, started(from, expected));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row i of a list as its adapter makes it. */
	static View row(Activity a, int list, int i) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** The rows of a list, without its header and footer views. */
	static int rows(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks platform `which` (0 微信好友) in the share list shown last; returns what was shared. */
	static Platform.ShareParams share(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		List<ShareSDK.ShareRecord> records = ShareSDK.getShareRecords();
		return records.get(records.size() - 1).params;
	}

	/** Sets the date picker that the view opens to the day (time 10:00) and confirms it. */
	static void pickDate(Activity a, int id, int year, int month, int day) {
		click(a, id);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = find(d.getWindow().getDecorView(), DatePicker.class);
		TimePicker time = find(d.getWindow().getDecorView(), TimePicker.class);
		time.setCurrentHour(10);
		time.setCurrentMinute(0);
		date.updateDate(year, month - 1, day);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the item of the action sheet shown last. */
	static void sheet(String label) {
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

	/** A 1x1 PNG. */
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

	/**
	 * Answers the gallery that `a` opened (request `request`) with a picture, then the crop screen
	 * that it opens next with the cropped picture written where ImageUtils asked for it.
	 */
	static void pickAndCrop(Activity a, int request) throws java.io.IOException {
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		java.io.File src = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		java.nio.file.Files.write(src.toPath(), PNG);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(src)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		java.io.File out = new java.io.File(com.welvonor.eopen.utils.ImageUtils.cropImageUri.getPath());
		out.getParentFile().mkdirs();
		java.nio.file.Files.write(out.toPath(), PNG);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** The text of the alert shown last. */
	static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no alert", d);
		return ((TextView) d.findViewById(R.id.sweet_content_text)).getText().toString();
	}

	static void confirmAlert() {
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
	}
}
