/*
 * Opens each web screen through FindSession against the test shop server. It checks what the
 * screen's WebView was told to load, what the share panel hands ShareSDK and what the JavaScript
 * bridges do. Share results come from ShareSDK's record list, where index 0 is the first share of
 * the running application. Bridge methods are called by reflection on the object the WebView holds
 * under its interface name, as a page script would call them.
 */
package com.welvonor.eopen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;
import com.welvonor.eopen.ui.im.contacts.WeChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.sharesdk.framework.ShareSDK;

/** The web views: a page with the login token, a shared shop, HTML text, a page with a JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/**
	 * Calls the first declared method with that name, whatever its argument types, after making it
	 * accessible. Overloads are not told apart, and a name the object lacks fails the test with an
	 * AssertionError.
	 */
	private static void bridge(Object kit, String name, Object... args) throws Exception {
		for (Method m : kit.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(kit, args);
				return;
			}
		}
		throw new AssertionError("no bridge method " + name);
	}

	/**
	 * A page with a title is loaded through MyNet.getUrl with the login token. With isRegist set,
	 * the terms page is loaded at the bare address.
	 */
	@Test
	public void pagesOpenWithTheTokenOrPlainForTheTerms() {
		String token = FindSession.login(shop);
		WebViewActivity page = FindSession.open(shop, WebViewActivity.class,
				new Intent().putExtra("url", shop.server().baseUrl() + "/files/protocol.html").putExtra("title", "商品详情"));
		assertEquals(MyNet.getUrl(token, shop.server().baseUrl() + "/files/protocol.html"), web(page, R.id.webView).getLastLoadedUrl());

		WebViewActivity terms = FindSession.open(shop, WebViewActivity.class,
				new Intent().putExtra("isRegist", true).putExtra("url", "http://127.0.0.1/protocol.html"));
		assertEquals("http://127.0.0.1/protocol.html", web(terms, R.id.webView).getLastLoadedUrl());
	}

	@Test
	public void aShopIsSharedOrTheMissingPartIsNamed() {
		FindSession.login(shop);
		WebViewActivity shopPage = FindSession.open(shop, WebViewActivity.class, new Intent().putExtra("flag_title", "绿源茶业")
				.putExtra("flag_shop_url", "http://127.0.0.1/shop.html").putExtra("flag_logo", "http://127.0.0.1/logo.png"));
		shopPage.findViewById(R.id.right_RL).performClick();
		// Item 0 is the first platform of the share panel, so this shares once and leaves one
		// record.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("http://127.0.0.1/shop.html", ShareSDK.getShareRecords().get(0).params.getUrl());

		WebViewActivity noLogo = FindSession.open(shop, WebViewActivity.class, new Intent().putExtra("flag_title", "绿源茶业")
				.putExtra("flag_shop_url", "http://127.0.0.1/shop.html"));
		noLogo.findViewById(R.id.right_RL).performClick();
		// Without a logo the share stops with an alert naming the missing part. Only its ending,
		// 缺失 (missing), is checked.
		assertTrue(FindSession.alert(), FindSession.alert().endsWith("缺失"));
	}

	@Test
	public void htmlTextIsShown() {
		WebDesActivity des = FindSession.open(shop, WebDesActivity.class,
				new Intent().putExtra("title", "系统公告").putExtra("content", "<p>完成实名认证后可提现。</p>"));
		// The content reaches the WebView through loadDataWithBaseURL, not through a URL.
		assertEquals("<p>完成实名认证后可提现。</p>", web(des, R.id.text).getLastLoadDataWithBaseURL().data);
		des.findViewById(R.id.close).performClick();
		assertTrue(des.isFinishing());
	}

	@Test
	public void theHomePageBridgeSharesWhatThePageGives() throws Exception {
		String token = FindSession.login(shop);
		WebViewHomePageActivity home = FindSession.open(shop, WebViewHomePageActivity.class, new Intent()
				.putExtra("shop_url", "http://127.0.0.1/shop-100.html").putExtra("shop_name", "示例小店"));
		assertEquals(MyNet.getUrl(token, "http://127.0.0.1/shop-100.html"), web(home, R.id.webView).getLastLoadedUrl());
		home.findViewById(R.id.right_RL).performClick();
		// Runs the posted work on the main looper, after which the last load is the call to the
		// page's androidGetInfo script.
		shadowOf(home.getMainLooper()).idle();
		assertEquals("javascript:androidGetInfo()", web(home, R.id.webView).getLastLoadedUrl());
		// The server's script must call jsAndroid.getShareInfo, the bridge method the test then
		// calls itself.
		try (InputStream in = new URL(shop.server().baseUrl() + "/resource/js/androidgetinfo.js").openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("jsAndroid.getShareInfo("));
		}

		Object kit = web(home, R.id.webView).getJavascriptInterface("jsAndroid");
		// An empty logo argument gives the 分享失败！ (share failed) alert. With a logo address the
		// share panel opens and the shop name becomes the share title.
		bridge(kit, "getShareInfo", "http://127.0.0.1/shop-100.html", "示例小店", "", "");
		assertEquals("分享失败！", FindSession.alert());
		bridge(kit, "getShareInfo", "http://127.0.0.1/shop-100.html", "示例小店", "http://127.0.0.1/logo.png", "");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("示例小店", ShareSDK.getShareRecords().get(0).params.getTitle());
	}

	@Test
	public void theHomePageBackArrowGoesBackInsideThePage() {
		FindSession.login(shop);
		WebViewHomePageActivity home = FindSession.open(shop, WebViewHomePageActivity.class, new Intent()
				.putExtra("shop_url", "http://127.0.0.1/shop-100.html").putExtra("shop_name", "示例小店"));
		web(home, R.id.webView).setCanGoBack(true); // a link inside the page was followed
		home.findViewById(R.id.left_RL).performClick();
		// With a page to go back to, the left arrow goes back once in the WebView and the activity
		// stays open.
		assertEquals(1, web(home, R.id.webView).getGoBackInvocations());
		assertFalse(home.isFinishing());
	}

	@Test
	public void theWeChatPageBridgeOpensTheWeChatScreen() throws Exception {
		WebViewRongYunActivity page = FindSession.open(shop, WebViewRongYunActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/wx-intro.html"));
		assertEquals("http://127.0.0.1/wx-intro.html", web(page, R.id.webView).getLastLoadedUrl());
		// getWxInfo takes no arguments; the call is expected to start WeChatActivity from the
		// page.
		bridge(web(page, R.id.webView).getJavascriptInterface("jsWxAndroid"), "getWxInfo");
		FindSession.started(page, WeChatActivity.class);
	}

	@Test
	public void theChatGoodsPageSharesTheGoodsItWasOpenedWith() {
		FindSession.login(shop);
		MyApp.getInstance().getMustElement().edit().putString("merchant_name", "示例小店").commit(); // as the login keeps it
		ShopGoodsBean goods = new ShopGoodsBean();
		goods.setName("红茶");
		goods.setDetail_url("http://127.0.0.1/goods-9311.html");
		goods.setBpic("http://127.0.0.1/b.png");
		goods.setSpic("http://127.0.0.1/s.png");
		goods.setPic(Arrays.asList("http://127.0.0.1/p.png"));
		goods.setLowest_price("10.00");
		goods.setPrice("12.00");
		WebViewRongYunActivity page = FindSession.open(shop, WebViewRongYunActivity.class, new Intent().putExtra("is_share", true)
				.putExtra("url", "http://127.0.0.1/goods-9311.html").putExtra("goodsBean", goods));
		// The share takes its title from the goods bean passed in the intent, not from the page.
		page.findViewById(R.id.right_RL).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("红茶", ShareSDK.getShareRecords().get(0).params.getTitle());
	}

	@Test
	public void aPlainPageLoadsItsAddress() {
		NewWebViewActivity page = FindSession.open(shop, NewWebViewActivity.class, new Intent().putExtra("url", "http://127.0.0.1/a.html"));
		assertEquals("http://127.0.0.1/a.html", web(page, R.id.webView).getLastLoadedUrl());
	}
}
