/*
 * Covers the marketing-tools menu, the gift and wish-list switches held in MyApp, and
 * MarketingActActivity's web page. The page tests load the shop URL with the login token appended.
 * They then call the page's JavaScript interfaces directly, as the page's script would. A final
 * test feeds links to the WebViewClient to check which URLs stay in the WebView and which go to an
 * external browser.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Marketing tools (coupons, group-buys, gifts, wish list) and the marketing-activity page. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theToolsOpenCouponsAndGroupBuys() {
		login(shop);
		MarketingToolsActivity t = open(shop, MarketingToolsActivity.class);
		click(t, R.id.tv_marketing_tools_coupon);
		started(t, CouponActivity.class);
		click(t, R.id.tv_marketing_tools_group);
		started(t, GrouponActivity.class);
	}

	@Test
	public void giftsAndTheWishListAreSwitchedOnAndOff() {
		login(shop);
		MarketingToolsActivity t = open(shop, MarketingToolsActivity.class);
		click(t, R.id.tv_marketing_tools_present);
		PresentOrWishActivity present = next(shop, t, PresentOrWishActivity.class);
		assertEquals("送礼", text(present, R.id.top_tittle));
		click(present, R.id.switch_present_or_wish);
		// Switching gifts on leaves the wish-list state off; each switch updates its own flag in
		// MyApp.
		assertTrue(MyApp.getInstance().getPresent_state());
		assertFalse(MyApp.getInstance().getWish_state());
		click(t, R.id.tv_marketing_tools_wish);
		PresentOrWishActivity wish = next(shop, t, PresentOrWishActivity.class);
		assertEquals("心愿清单", text(wish, R.id.top_tittle));
		click(wish, R.id.switch_present_or_wish);
		assertTrue(MyApp.getInstance().getWish_state());
		click(wish, R.id.switch_present_or_wish);
		// A second click turns the wish list back off.
		assertFalse(MyApp.getInstance().getWish_state());
	}

	private MarketingActActivity page() {
		// The token from this login is the one the page must append to its URL.
		String token = login(shop).getString("token");
		String url = shop.merchant(MOBILE).getString("shop_url");
		MarketingActActivity a = open(shop, MarketingActActivity.class, new Intent().putExtra("url", url));
		// The page loads the given URL with the token added as a query parameter.
		assertEquals(url + "?token=" + token, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		return a;
	}

	@Test
	public void thePageIsSharedWithWhatItsScriptReports() {
		MarketingActActivity a = page();
		// The same interface class is registered under "jsAndroid" here and under "JsMsg" below.
		MarketingActActivity.mJavaScriptinterface js = (MarketingActActivity.mJavaScriptinterface)
				shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("jsAndroid");
		// An empty title makes the share fail with an alert.
		js.getShareInfo("http://x/act", "", "http://x/a.png", "满减活动");
		assertEquals("分享失败！", alert());
		js.getShareInfo("http://x/act", "春季活动", "http://x/a.png", "满减活动");
		// With a title, the share list opens and the first platform receives the script's title.
		assertEquals("春季活动", share(0).getTitle());
	}

	@Test
	public void thePageOpensACouponOfTheActivity() {
		MarketingActActivity a = page();
		MarketingActActivity.mJavaScriptinterface js = (MarketingActActivity.mJavaScriptinterface)
				shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("JsMsg");
		// The activity id given by the script is passed to the coupon detail screen as act_id.
		js.dianKaiGoYouHuiDetail("801");
		assertEquals("801", started(a, CouponDetailActivity.class).getStringExtra("act_id"));
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowser() {
		MarketingActActivity a = page();
		WebView web = (WebView) a.findViewById(R.id.webView);
		String home = shop.merchant(MOBILE).getString("shop_url");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, home + "#coupons");
		// A link within the shop's own URL is loaded in the WebView.
		assertEquals(home + "#coupons", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/news.html");
		// A link to another site leaves the WebView on the last page.
		assertEquals(home + "#coupons", shadowOf(web).getLastLoadedUrl());
		Intent browse = shadowOf(a).getNextStartedActivity();
		// The other site is opened with an ACTION_VIEW intent carrying its URL.
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.example.org/news.html", browse.getDataString());
	}
}
