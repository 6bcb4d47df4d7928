/*
 * Drives ShopMainActivity and the screens it opens against the shop rule. A merchant is set up
 * either by Screens.loggedIn, which registers one and writes its keys into MyApp's preferences, or
 * by TopSession.login. show() starts the activity and idles the server so the dashboard figures
 * are in place before they are read. Tests seed products, orders and messages straight into the
 * store to check the counts. They follow the shortcuts and the popup menu with next(), and check
 * settings and the pay password in the merchant record.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;
import shopserver.Table;

/** The shop tab: the shop's figures and shortcuts, its menu and the shop settings. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private ShopMainActivity open() {
		loggedIn(shop, "13911112222", "小李的店");
		return show();
	}

	private ShopMainActivity show() {
		// An explicit Intent carries the class name that Screens.start resolves.
		ShopMainActivity main = (ShopMainActivity) start(new Intent(MyApp.getInstance(), ShopMainActivity.class));
		shop.idle();
		return main;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheShopAndOpensItsShortcuts() {
		ShopMainActivity main = open();
		assertEquals("小李的店", text(main, R.id.user_name));
		assertEquals("0", text(main, R.id.today_orders));
		// Each next() takes the started Intent off the queue, so the sales shortcut is checked
		// before the menu is used.
		click(main, R.id.seven_LL);
		next(main, SalesStaActivity.class);
		click(main, R.id.title_right);
		// title_right opens a popup window, and its build_text entry leads to the shop settings.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.build_text).performClick();
		next(main, ShopSetActivity.class);
	}

	@Test
	public void theShowcaseShowsGoodsOnSaleAndSoldOutAndOffersEditForOwnGoods() {
		TopSession.login(shop);
		ShopMainActivity main = show();
		click(main, R.id.add); // 一键导入 of the recommended goods: 9314 (sold out), 9311 (own, on sale)
		shop.idle();
		GridView grid = (GridView) main.findViewById(R.id.myGridView);
		// Child 0 is the sold-out item and shows its soldout mark. Child 1 is on sale and hides
		// it.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.soldout).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.soldout).getVisibility());
		// Own goods offer 编辑商品 under more. The editor must be started for 9311.
		grid.getChildAt(1).findViewById(R.id.add_IB).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
		com.welvonor.eopen.ui.shop.ShopSession.tapInDialog(shop, "编辑商品");
		assertEquals("9311", com.welvonor.eopen.ui.shop.ShopSession.started(main,
				com.welvonor.eopen.ui.shop.product.EditGoodsActivity.class).getStringExtra("product_id"));
	}

	@Test
	public void theDashboardCountsGoodsOnSaleWeekSalesAndUnreadMessages() {
		String me = loggedIn(shop, "13911112222", "小李的店").getString("merchant_id");
		// Of the two own products, only the one with status "1" counts, giving on_goods "1".
		shop.store().table("product").insert(ShopServer.obj("merchant_id", me, "supplier_id", "", "status", "1", "name", "红茶"));
		shop.store().table("product").insert(ShopServer.obj("merchant_id", me, "supplier_id", "", "status", "0", "name", "茶壶"));
		Table orders = shop.store().table("orders", "order_id");
		// The shown sum is 40.00, so neither the 15.00 order with status "0" nor the older 90.00
		// order is added.
		orders.insert(ShopServer.obj("merchant_id", me, "status", "1", "order_amount", "40.00", "create_time", ShopServer.now()));
		orders.insert(ShopServer.obj("merchant_id", me, "status", "0", "order_amount", "15.00", "create_time", ShopServer.now()));
		orders.insert(ShopServer.obj("merchant_id", me, "status", "3", "order_amount", "90.00", "create_time", "2020-01-01 10:00:00"));
		shop.store().table("message").insert(ShopServer.obj("merchant_id", me, "type", "4", "title", "新订单", "is_read", "0"));
		ShopMainActivity main = show();
		assertEquals("1", text(main, R.id.on_goods));
		assertEquals("40.00", text(main, R.id.seven_income));
		assertEquals("2", text(main, R.id.message_num)); // the welcome message and the new one
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_num).getVisibility());
	}

	@Test
	public void aReplyThatNamesMeLightsTheMentionDot() {
		String me = loggedIn(shop, "13911112222", "小李的店").getString("owner_id");
		// Another merchant logs in and comments on story 8101, naming this owner through
		// comment_at_user_id.
		String other = shop.call("Login", "mobile", "13800138000", "password", "123456").getJSONObject("data").getString("token");
		shop.call("Storycommentadd", "token", other, "merchant_id", "100", "story_id", "8101", "type", "1",
				"comment", "小李你看", "comment_at_user_id", me);
		// is_ATME is static and outlives a test, so it is cleared first. The check then shows that
		// this show() set it.
		ShopMainActivity.is_ATME = false;
		show();
		assertTrue(ShopMainActivity.is_ATME);
	}

	@Test
	public void shopSettingsShowTheShopAndTurnOrderPushOff() {
		ShopMainActivity main = open();
		click(main, R.id.user_RL);
		ShopSetActivity settings = next(main, ShopSetActivity.class);
		shop.idle();
		// With no description, shopdis shows "未设置", and the contact line shows the phone.
		assertEquals("未设置", text(settings, R.id.shopdis));
		assertEquals("手机 13911112222", text(settings, R.id.contact_name));
		((CompoundButton) settings.findViewById(R.id.switch_ordermsg_push)).setChecked(false);
		shop.idle();
		// The read defaults to true, so only a stored false passes: the switch must have written
		// isorder_push off.
		assertFalse(MyApp.getInstance().getMustElement().getBoolean("isorder_push", true));
	}

	@Test
	public void shopSettingsShowTheContactAndCodeOfAShopWithoutDescription() {
		ShopMainActivity main = open();
		// The stored merchant loses shop_desc before settings open, so the screen must cope with
		// the missing field.
		shop.merchant("13911112222").remove("shop_desc");
		click(main, R.id.user_RL);
		ShopSetActivity settings = next(main, ShopSetActivity.class);
		shop.idle();
		assertEquals("未设置", text(settings, R.id.shopdis));
		assertEquals("手机 13911112222", text(settings, R.id.contact_name));
		assertNotNull(((ImageView) settings.findViewById(R.id.qr_img)).getDrawable());
	}

	@Test
	public void setsThePayPasswordWithAnSmsCode() {
		loggedIn(shop, "13911112222", "小李的店");
		PasswordSetActivity set = (PasswordSetActivity) start(new Intent(MyApp.getInstance(), PasswordSetActivity.class));
		// Asks for an SMS code, and idles so the server records it for this number.
		click(set, R.id.code_button);
		shop.idle();
		type(set, R.id.yanzhengEdite, "1234567");
		type(set, R.id.zhifu_passwordnew, "654321");
		type(set, R.id.zhifu_passwordconfirm, "654321");
		click(set, R.id.submit);
		// A wrong code must be refused even though both passwords match.
		assertEquals("验证码错误", alert());
		type(set, R.id.yanzhengEdite, shop.smsCode("13911112222"));
		click(set, R.id.submit);
		shop.idle();
		assertEquals("设置成功", alert());
		// After the right code, the merchant row holds the new pay password.
		assertEquals("654321", shop.merchant("13911112222").getString("pay_password"));
	}
}
