/*
 * Robolectric tests of UserMainActivity against the ShopServerRule backend. Each test logs in with
 * login(shop), may edit the seeded merchant record, then opens the activity and checks the text
 * shown, which rows are visible and which activity a tapped row starts. Merchant edits are made
 * before open, so the newly built screen sees them. The new-fans dot test opens the tab again
 * several times to check that the dot lasts across instances until the fans screen has been
 * started.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.SettingActivity;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.webview.GiftWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Me" tab: my name and figures, and the rows that open the other screens. */
@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest {

	/**
	 * JUnit creates a new test class instance, and so a new ShopServerRule, for each test method.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void showsMyPageAndOpensMyScreens() {
		login(shop);
		UserMainActivity a = open(shop, UserMainActivity.class);
		assertEquals("示例小店", text(a, R.id.tv_user_name));
		assertEquals("粉丝 (2)", text(a, R.id.tv_user_fans));
		assertEquals("关注 (1)", text(a, R.id.tv_user_focus));
		// For the seeded merchant both supplier rows stay hidden; the next test sets role_type to
		// 2 to make the marketing row appear.
		assertEquals(View.GONE, a.findViewById(R.id.rlyt_user_marketing_tool).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rlyt_user_my_wish).getVisibility());
		click(a, R.id.rlyt_user_my_account);
		started(a, MyAccountActivity.class);
		click(a, R.id.rlyt_user_my_favorite);
		started(a, MyFavoriteActivity.class);
		click(a, R.id.rlyt_user_more);
		started(a, SettingActivity.class);
	}

	@Test
	public void aSupplierSeesItsMarketingToolsAndWishList() {
		login(shop);
		// Both edits go on the stored merchant before open: role_type 2 makes the marketing row
		// visible, and the wish URL is the page the wish row must load.
		shop.merchant(MOBILE).put("role_type", "2");
		shop.merchant(MOBILE).put("wish", shop.server().baseUrl() + "/files/wish.html");
		UserMainActivity a = open(shop, UserMainActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlyt_user_marketing_tool).getVisibility());
		click(a, R.id.rlyt_user_my_wish);
		GiftWebViewActivity wish = next(shop, a, GiftWebViewActivity.class);
		assertEquals(shop.server().baseUrl() + "/files/wish.html",
				shadowOf((WebView) wish.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void taobaoMoveOpensTheServersPage() {
		login(shop);
		UserMainActivity a = open(shop, UserMainActivity.class);
		click(a, R.id.taobao_RL);
		Intent intent = started(a, TaoBaoMoveActivity.class);
		// The url extra must point at the server's getTaoBaoMoveUrl endpoint with owner_id=102,
		// and the opened TaoBaoMoveActivity must load a URL ending in that same query.
		assertEquals(shop.server().baseUrl() + "/api/getTaoBaoMoveUrl?owner_id=102", intent.getStringExtra("url"));
		TaoBaoMoveActivity move = open(shop, TaoBaoMoveActivity.class, intent);
		assertTrue(shadowOf((WebView) move.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("owner_id=102"));
	}

	@Test
	public void theNewFansDotStaysUntilMyFansAreOpened() {
		login(shop);
		UserMainActivity a = open(shop, UserMainActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.red_point).getVisibility());
		// A second, fresh instance still shows the dot, so just viewing the tab does not clear it.
		a = open(shop, UserMainActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.red_point).getVisibility());
		click(a, R.id.tv_user_fans);
		started(a, FansItemActivity.class);
		// A new instance hides the dot only after FansItemActivity has been started from the fans
		// count.
		a = open(shop, UserMainActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.red_point).getVisibility());
	}
}
