package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Goes through the app's screens as a user does: the launcher, typing, clicking, the next screen, alerts. */
final class Screens {

	private Screens() {
	}

	/** A new merchant registered on the server and logged in on the device (the keys the login screens keep). */
	static JSONObject loggedIn(ShopServerRule shop, String mobile, String shopName) {
		JSONObject login = shop.register(mobile, "pw1234", shopName);
		MyApp.getInstance().getMustElement().edit().putString("token", login.getString("token"))
				.putString("merchant_id", login.getString("merchant_id")).putString("owner_id", login.getString("owner_id"))
				.putString("user_id", login.getString("user_id")).putString("mobile", mobile).commit();
		return login;
	}

	/** The activity Android starts from the home screen: the manifest's MAIN/LAUNCHER one. */
	static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
		return start(launch);
	}

	/** Creates and shows the activity that an explicit Intent names. */
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen that `from` started, checked to be `expected`, created with the Intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Like next(), for a screen that answers from another thread: waits up to 5 s for it. */
	static <T extends Activity> T awaitNext(ShopServerRule shop, Activity from, Class<T> expected) throws InterruptedException {
		for (int i = 0; i < 250 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shop.idle();
		}
		return next(from, expected);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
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
