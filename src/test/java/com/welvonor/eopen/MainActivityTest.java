/*
 * Tests MainActivity's tabs, plus menu and broadcast badges, and runs a reachability pass on a 360
 * by 740 dp phone. Tab contents exist only as Intents recorded in the TabHost, so tests start them
 * through Screens.start. The pass taps through sign-in, each tab and every screen, dialog or popup
 * a tab control opens. reachable() collects the visible, enabled, clickable controls of a window
 * and adds a line to faults for each one that is 0 px, centred off the window or not pressed by a
 * centre touch; the test ends by asserting faults is empty.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.TopicMainActivity;
import com.welvonor.eopen.ui.im.ChatMainActivity;
import com.welvonor.eopen.ui.mine.UserMainActivity;
import com.welvonor.eopen.ui.shop.product.AddGoodsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen: four tabs, the plus menu, the badges that broadcasts set. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** A kept login of a new merchant: the splash opens the main screen. */
	private MainActivity open() {
		// loggedIn gives this phone and store name a session; setting isPass makes the splash skip
		// the login screen.
		loggedIn(shop, "13911112222", "小李的店");
		MyApp.getInstance().getSharedPreferences("pass", Context.MODE_PRIVATE).edit().putBoolean("isPass", true).commit();
		MainActivity main = next(launch(), MainActivity.class);
		shop.idle();
		return main;
	}

	/** The screen of the current tab (Robolectric's TabHost keeps the tabs' Intents but starts none). */
	private Class<?> shown(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Reads the current tab's content Intent and loads its class, so tests compare screens by
		// class.
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
		try {
			return Class.forName(content.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void theBottomBarSwitchesTheFourTabs() {
		MainActivity main = open();
		click(main, R.id.main_tab_contact);
		assertEquals(ChatMainActivity.class, shown(main));
		click(main, R.id.main_tab_friend);
		assertEquals(TopicMainActivity.class, shown(main));
		click(main, R.id.main_tab_user);
		assertEquals(UserMainActivity.class, shown(main));
		click(main, R.id.main_tab_shop);
		assertEquals(ShopMainActivity.class, shown(main));
		// Starts each tab's screen once by tag, so every tab content at least builds and loads
		// without throwing.
		for (String tag : new String[]{"shop", "market", "friend", "user"}) {
			Intent content = shadowOf(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag(tag)).getContentAsIntent();
			start(content);
			shop.idle();
		}
	}

	@Test
	public void thePlusMenuOpensAddingAProduct() {
		MainActivity main = open();
		click(main, R.id.rl_main_plus);
		View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.addGoods_IV).performClick();
		assertEquals(AddGoodsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Choosing an item must also dismiss the popup.
		assertTrue(!shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void broadcastsSetTheBadgesAndTheBar() {
		MainActivity main = open();
		TextView youke = (TextView) main.findViewById(R.id.youke_num);
		// A newNum of 120 shows as 99+; 0 then hides the badge.
		main.sendBroadcast(new Intent(MainActivity.ACTION_UPDATEUI).putExtra("newNum", 120));
		shop.idle();
		assertEquals(View.VISIBLE, youke.getVisibility());
		assertEquals("99+", youke.getText().toString());
		main.sendBroadcast(new Intent(MainActivity.ACTION_UPDATEUI).putExtra("newNum", 0));
		shop.idle();
		assertEquals(View.GONE, youke.getVisibility());

		// Broadcast 36 shows topic_dot and 40 hides it and leaves TopicMainActivity as the current
		// tab; 43 hides console_line_bottom and 42 shows it again.
		main.sendBroadcast(BroadcastDefine.createIntent(36));
		shop.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.topic_dot).getVisibility());
		main.sendBroadcast(BroadcastDefine.createIntent(40));
		shop.idle();
		assertEquals(View.GONE, main.findViewById(R.id.topic_dot).getVisibility());
		assertEquals(TopicMainActivity.class, shown(main));

		main.sendBroadcast(BroadcastDefine.createIntent(43));
		shop.idle();
		assertEquals(View.GONE, main.findViewById(R.id.console_line_bottom).getVisibility());
		main.sendBroadcast(BroadcastDefine.createIntent(42));
		shop.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.console_line_bottom).getVisibility());
	}

	/**
	 * A phone of 360 by 740 dp, by touch from the launcher: sign-in, the bottom bar, each tab and every way in
	 * from a tab (the screens, dialogs and popups its controls open). Each control shown there is larger than
	 * 0 px, on the screen (after scrolling to it) and pressed by a touch at its centre.
	 */
	@Test
	@Config(qualifiers = "w360dp-h740dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onAPhoneEachControlWithinThreeTouchesIsReachedByATouch() {
		Activity splash = launch();
		reachable(splash.getWindow().getDecorView());
		tap(splash.findViewById(R.id.splash_login));
		LoginActivity login = next(splash, LoginActivity.class);
		reachable(login.getWindow().getDecorView());
		type(login, R.id.user_edit, "13800138000");
		type(login, R.id.pass_edit, "123456");
		tap(login.findViewById(R.id.login_btn));
		JPushRegisterActivity jpush = next(login, JPushRegisterActivity.class);
		shop.idle();
		MainActivity main = next(jpush, MainActivity.class);
		shop.idle();
		reachable(main.getWindow().getDecorView());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Taps each tab button, then starts the tab's content itself, since the TabHost only
		// records its Intent.
		for (int tabId : new int[]{R.id.main_tab_shop, R.id.main_tab_contact, R.id.main_tab_friend, R.id.main_tab_user}) {
			tap(main.findViewById(tabId));
			Activity tab = start(shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent());
			shop.idle();
			for (View control : reachable(tab.getWindow().getDecorView())) {
				// The latest dialog and popup are noted before the tap, so one the tap opens can
				// be told apart from an older one.
				Dialog dialog = ShadowDialog.getLatestDialog();
				PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
				tap(control);
				// Drains every Intent the tap started; one without a component is skipped, the
				// rest are started and checked one level deep.
				for (Intent way; (way = shadowOf(tab).getNextStartedActivity()) != null; ) {
					if (way.getComponent() != null) {
						reachable(start(way).getWindow().getDecorView());
						shop.idle();
					}
				}
				// Only a new dialog still showing is checked, then dismissed before the next
				// control is tapped.
				if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
					reachable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
					ShadowDialog.getLatestDialog().dismiss();
				}
				PopupWindow shown = shadowOf(main.getApplication()).getLatestPopupWindow();
				if (shown != popup && shown.isShowing()) {
					reachable(shown.getContentView().getRootView());
					shown.dismiss();
				}
			}
		}
		// Empty when every control passed; otherwise the message lists each problem, one per line.
		assertEquals("", String.join("\n", faults));
	}

	/**
	 * Shared by every reachable() call of a test; JUnit 4 makes a new instance per test, so it
	 * starts empty each time.
	 */
	private final List<String> faults = new ArrayList<>();

	/** The controls shown in a window, each checked: not 0 px, on the screen and pressed by a touch at its centre. */
	private List<View> reachable(View root) {
		// 500 ms of main-looper time lets posted layout and animations settle before sizes and
		// places are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		List<View> controls = new ArrayList<>();
		collect(root, controls);
		// The visible area in px: the root's size clipped to the display, with the origin at the
		// window's corner.
		Rect window = new Rect(0, 0, Math.min(root.getWidth(), root.getResources().getDisplayMetrics().widthPixels),
				Math.min(root.getHeight(), root.getResources().getDisplayMetrics().heightPixels));
		for (View c : controls) {
			// Names the control by its screen class and id entry, or by the view itself when it
			// has no id.
			String name = c.getContext().getClass().getSimpleName() + " " + (c.getId() == View.NO_ID ? c : c.getResources().getResourceEntryName(c.getId()));
			if (c.getWidth() == 0 || c.getHeight() == 0) {
				faults.add(name + " is 0 px");
				continue;
			}
			// Asks scrolling parents to bring the whole control on screen at once, before its
			// place is measured.
			c.requestRectangleOnScreen(new Rect(0, 0, c.getWidth(), c.getHeight()), true);
			if (!c.getGlobalVisibleRect(new Rect()) && inPagerOrList(c)) {
				continue; // on another page of a pager or further down a list: a swipe away
			}
			int[] at = new int[2];
			c.getLocationInWindow(at);
			// Only the centre must fall inside: a 100 by 40 px control at y 1500 in a 1480 px
			// window has centre y 1520 and is reported.
			if (!window.contains(at[0] + c.getWidth() / 2, at[1] + c.getHeight() / 2)) {
				faults.add(name + " is off the screen at " + at[0] + "," + at[1]);
			} else if (!touched(root, c)) {
				faults.add(name + " is not pressed by a touch at its centre");
			}
		}
		return controls;
	}

	/**
	 * True when any ancestor is an AdapterView or support ViewPager; the walk stops at the first
	 * parent that is not a View.
	 */
	private static boolean inPagerOrList(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof AdapterView || p instanceof android.support.v4.view.ViewPager) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View v, List<View> controls) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only clickable, enabled views with a click listener count as controls; their children
		// are still searched.
		if (v.hasOnClickListeners() && v.isClickable() && v.isEnabled()) {
			controls.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), controls);
			}
		}
	}

	/** Puts a finger down at the control's centre and lifts it off again (cancelled): whether the control was pressed. */
	private static boolean touched(View root, View control) {
		MotionEvent down = at(control, MotionEvent.ACTION_DOWN);
		root.dispatchTouchEvent(down);
		// 200 ms lets the pressed state appear even inside a scrolling parent, where it waits for
		// the tap timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		boolean pressed = control.isPressed();
		// A CANCEL rather than an UP, so the check fires no click listener.
		root.dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), down.getEventTime(), MotionEvent.ACTION_CANCEL, down.getX(), down.getY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
		return pressed;
	}

	/** A tap as a finger makes it, at the control's centre. */
	private void tap(View control) {
		View root = control.getRootView();
		root.dispatchTouchEvent(at(control, MotionEvent.ACTION_DOWN));
		root.dispatchTouchEvent(at(control, MotionEvent.ACTION_UP));
		// Idles the server too, since a tap may send a request.
		shop.idle();
	}

	private static MotionEvent at(View control, int action) {
		int[] in = new int[2];
		control.getLocationInWindow(in);
		// Coordinates are in window terms, which dispatching at the root view expects; both times
		// are now.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, in[0] + control.getWidth() / 2f, in[1] + control.getHeight() / 2f, 0);
	}
}
