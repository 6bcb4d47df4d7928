package com.welvonor.eopen.ui.im;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.time.Duration;
import java.util.List;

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

	/** The Intent that RongIM.startPrivateChat/startGroupChat starts (the conversation's rong:// Uri). */
	public static Intent conversation(boolean group, String targetId, String title) {
		Application app = RuntimeEnvironment.getApplication();
		if (group) {
			RongIM.getInstance().startGroupChat(app, targetId, title);
		} else {
			RongIM.getInstance().startPrivateChat(app, targetId, title);
		}
		return shadowOf(app).getNextStartedActivity();
	}

	/** The first view under root that is of the type and, for a TextView, shows the text (null: any). */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the conversation holds n messages (a send from a worker thread is posted there). */
	public static List<Message> awaitMessages(Conversation.ConversationType type, String targetId, int n) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Message> history = RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 999);
			if (history.size() >= n) {
				return history;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no message in " + targetId);
	}

	/** The text of the latest dialog's content (SweetAlertDialog or AlertHelper's one-button alert). */
	public static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.sweet_content_text);
		return t == null ? null : t.getText().toString();
	}

	/** Taps the confirm button of the latest SweetAlertDialog (a two-button alert). */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item with the text in the latest dialog (an ActionSheet). */
	public static void tapInDialog(String text) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImSession() {
	}
}
