/*
 * Checks several "mine" screens against the local shop server: feedback, the help-number list, the
 * help web page, favourites, and favourite shops. Each test logs in through Mine.login and opens
 * the screen with its intent. It then acts on views or list rows and asserts on alerts, started
 * intents, the clipboard, or rows in the server's tables. Long-pressing is tested both through
 * performLongClick and through real timed touch events on a laid-out list.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Feedback, the help numbers, the help page, my favourites and my favourite shops. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void sendsFeedback() {
		login(shop);
		FeedBackActivity f = open(shop, FeedBackActivity.class);
		click(f, R.id.commit_TV);
		// An empty field is rejected on the device, before anything is sent.
		assertEquals("请填写意见", alert());
		type(f, R.id.fb_ET, "希望增加夜间模式");
		click(f, R.id.commit_TV);
		shop.idle();
		assertEquals("感谢您的反馈", alert());
		JSONObject row = shop.store().table("feedback").all().get(0);
		assertEquals("希望增加夜间模式", row.getString("content"));
		// The feedback row carries the merchant id that login stored, 100 for the seeded merchant.
		assertEquals("100", row.getString("merchant_id"));
	}

	@Test
	public void callsAHelpNumberAndCopiesOne() {
		login(shop);
		HelpNumActivity h = open(shop, HelpNumActivity.class);
		// The server seeds two help numbers.
		assertEquals(2, rows(h, R.id.help_listView));
		row(h, R.id.help_listView, 0).findViewById(R.id.phonelinear).performClick();
		Intent call = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The first row calls its number directly through ACTION_CALL.
		assertEquals("tel:4008001234", call.getDataString());
		row(h, R.id.help_listView, 1).findViewById(R.id.phonelinear).performClick();
		// Clicking the second row starts no activity; only its long-press below does anything.
		assertNull(shadowOf(h).getNextStartedActivity());
		row(h, R.id.help_listView, 1).findViewById(R.id.phonelinear).performLongClick();
		assertEquals("复制成功", alert());
		ClipboardManager clip = (ClipboardManager) h.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("800123456", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void holdingANumberCopiesItWithoutCalling() {
		login(shop);
		HelpNumActivity h = open(shop, HelpNumActivity.class);
		ListView list = (ListView) h.findViewById(R.id.help_listView);
		// Rows created by the adapter alone are not children of the list, so it is measured and
		// laid out at 320x400 to make getChildAt return real rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		// Header views count among the children, so the first data row sits after them.
		View number = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.phonelinear);
		number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding for one second on the main looper lets the long-press timeout fire before the up
		// event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The up event arrives at time 1000, matching the hold, and at the same point so it does
		// not count as a move.
		number.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("复制成功", alert());
		// A held press copies the number without also being taken as a click that calls it.
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void theHelpPageLoads() {
		login(shop);
		// The page is served by the test server, so its base URL is prefixed.
		String page = shop.server().baseUrl() + "/shopwei.php?a=counter_fee&c=helper";
		UserHelperActivity u = open(shop, UserHelperActivity.class, new Intent().putExtra("picUrl", page));
		assertEquals(page, shadowOf((WebView) u.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void settingsHelpOpensTheServersHelpPicture() {
		login(shop);
		com.welvonor.eopen.SettingActivity s = open(shop, com.welvonor.eopen.SettingActivity.class);
		click(s, R.id.rlyt_setting_help);
		String url = started(s, UserHelperActivity.class).getStringExtra("picUrl");
		// The settings screen passes the server's help picture as picUrl rather than a page.
		assertEquals(shop.server().baseUrl() + "/files/help.png", url);
		// The server really holds the file at that URL.
		assertNotNull(shop.server().file(url));
	}

	@Test
	public void myFavouritesShowGoodsAndStories() {
		login(shop);
		MyFavoriteActivity f = open(shop, MyFavoriteActivity.class);
		ViewPager pager = (ViewPager) f.findViewById(R.id.vp_my_favorite);
		assertEquals(0, pager.getCurrentItem());
		click(f, R.id.rb_favorite_story);
		shop.idle();
		assertEquals(1, pager.getCurrentItem());
		// The pager holds two fragments, goods and stories, both created by now.
		assertEquals(2, f.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void myFavouriteShopsOpenAndAreRemoved() {
		login(shop);
		MyCollectShoptActivity c = open(shop, MyCollectShoptActivity.class);
		assertEquals(2, rows(c, R.id.listview));
		row(c, R.id.listview, 0).findViewById(R.id.item).performClick();
		// The shop page is checked by class name.
		assertEquals("com.welvonor.eopen.ui.shop.store.FlagShopWebViewActivity",
				shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		row(c, R.id.listview, 0).findViewById(R.id.tv_my_collection_remove).performClick();
		assertEquals("确定移除？", alert());
		// Removal needs the confirm button of the alert; the server call runs after idle.
		confirmAlert();
		shop.idle();
		assertEquals(1, rows(c, R.id.listview));
		// One of owner 102's two favourite shops is left on the server.
		assertEquals(1, shop.store().table("shop_favorite").where("owner_id", "102").size());
	}

	@Test
	public void myFavouriteShopsLoadAfterANetworkError() {
		login(shop);
		// The first load happens offline and fails, leaving the list empty.
		shop.offline();
		MyCollectShoptActivity c = open(shop, MyCollectShoptActivity.class);
		shop.online();
		// Loading more after coming back online fetches both favourite shops.
		c.onLoadMore();
		shop.idle();
		assertEquals(2, rows(c, R.id.listview));
	}
}
