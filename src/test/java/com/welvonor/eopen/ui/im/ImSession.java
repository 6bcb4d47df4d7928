package com.welvonor.eopen.ui.im;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The chat and contacts tests' session: the seeded merchant (13800138000, owner 102) logged in as MyApp reads it. */
public final class ImSession {

	public static JSONObject login(ShopServerRule shop) {
		JSONObject d = shop.call("Login", "mobile", "13800138000", "password", "123456").getJSONObject("data");
		((MyApp) RuntimeEnvironment.getApplication()).getMustElement().edit()
				.putString("token", d.getString("token")).putString("merchant_id", d.getString("merchant_id"))
				.putString("owner_id", d.getString("owner_id")).putString("mobile", d.getString("mobile"))
				.putString("username", "示例小店").commit();
		return d;
	}

	/** Calls the endpoint as the logged-in merchant and returns the reply's data. */
	public static Object data(ShopServerRule shop, JSONObject me, String method, String... kv) {
		String[] all = new String[kv.length + 4];
		all[0] = "token";
		all[1] = me.getString("token");
		all[2] = "merchant_id";
		all[3] = me.getString("merchant_id");
		System.arraycopy(kv, 0, all, 4, kv.length);
		JSONObject reply = shop.call(method, all);
		if (reply.getIntValue("code") != 0) {
			throw new AssertionError(method + ": " + reply);
		}
		return reply.get("data");
	}

	/** Lays the list out on a 480x800 screen so that its rows exist as children. */
	public static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** Swipes the row (child index) of a SwipeMenuListView left and taps its menu button. */
	public static void swipeAndTap(ListView list, int child, int button) {
		layout(list);
		ViewGroup row = (ViewGroup) list.getChildAt(child);
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 460, y, 0));
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 460 - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 140, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewGroup) row.getChildAt(1)).getChildAt(button).performClick();
	}

	private ImSession() {
	}
}
