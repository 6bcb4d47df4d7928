/*
 * Tests coupon campaigns end to end against the shop server rule. It covers creating a campaign
 * from the form, listing and opening campaigns, the detail with its codes, sharing and stopping,
 * receiving a coupon by code, the coupon picker for an order, and checking a promo code. Several
 * tests set up a campaign through create, which calls the server directly instead of using the
 * form. They then open a screen and compare what it shows with the coupon_act and coupon_number
 * tables. Where one screen starts another, started checks the intent, and any result is handed
 * back by hand.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectCouponActivity;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.ui.shop.store.FlagShopWebViewActivity;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Coupon campaigns: creating one, its detail (share, stop), coupons I received, checking a code. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Creates a campaign with the token of the first session row, so it must run after login. It
	 * asks for a spend of 100 with 10 off and 3 codes prefixed AB, and returns the response's data
	 * object.
	 */
	private JSONObject create(String name) {
		return shop.call("Couponcreate", "token", shop.store().table("session").all().get(0).getString("token"),
				"merchant_id", "100", "activity_name", name, "start_time", "2024-01-01 00:00", "end_time", "2099-12-31 23:59",
				"use_field", "1", "preferential_type", "1", "fill", "100", "subtract", "10", "card_prefix", "AB",
				"num_rule", "1", "number", "3").getJSONObject("data");
	}

	@Test
	public void createsACampaignWithItsCodes() {
		login(shop);
		AddCouponActivity a = open(shop, AddCouponActivity.class);
		assertEquals("全店通用", text(a, R.id.range_title));
		type(a, R.id.coupon_name, "春季满减");
		click(a, R.id.next_bt);
		// Only the name is filled, so the client refuses with the incomplete-form alert and no
		// campaign is stored.
		assertEquals("请填写完整信息", alert());
		type(a, R.id.start_text, "2024-03-01 00:00");
		type(a, R.id.end_text, "2099-03-31 23:59");
		type(a, R.id.fill_ET, "100");
		type(a, R.id.subtract_ET, "15");
		type(a, R.id.prefix_ET, "CJ");
		type(a, R.id.buy_num_ET, "5");
		click(a, R.id.next_bt);
		shop.idle();
		assertEquals("优惠券创建成功", alert());
		confirmAlert();
		// Confirming the success alert closes the form.
		assertTrue(a.isFinishing());
		JSONObject act = shop.store().table("coupon_act").find("activity_name", "春季满减");
		assertEquals("100", act.getString("merchant_id"));
		List<JSONObject> codes = shop.store().table("coupon_number").where("act_id", act.getString("act_id"));
		// The quantity of 5 typed in the form gives five coupon_number rows for the campaign, each
		// code starting with the typed prefix.
		assertEquals(5, codes.size());
		assertTrue(codes.get(0).getString("card_code").startsWith("CJ"));
	}

	@Test
	public void theWholeShopScopeChosenAfterPickedGoodsSendsNoGoods() {
		login(shop);
		AddCouponActivity a = open(shop, AddCouponActivity.class);
		click(a, R.id.range_RL);
		ListView fields = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Item 1 of the scope dialog selects picked goods and opens the goods picker.
		fields.performItemClick(fields.getAdapter().getView(1, null, fields), 1, 1);
		Intent pick = started(a, PickRangeActivity.class);
		PickRangeActivity range = open(shop, PickRangeActivity.class, pick);
		ListView goods = (ListView) range.findViewById(R.id.listview);
		// Skips the list's header views so the click lands on the first product.
		int p = goods.getHeaderViewsCount();
		goods.performItemClick(goods.getAdapter().getView(p, null, goods), p, p);
		click(range, R.id.right_RL);
		// Result code 110 with the picker's intent hands the chosen goods back to the form.
		shadowOf(a).receiveResult(pick, 110, shadowOf(range).getResultIntent());
		click(a, R.id.range_RL);
		fields = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Switching back to item 0, the whole shop, must drop the goods chosen before, so the
		// stored field_check is empty.
		fields.performItemClick(fields.getAdapter().getView(0, null, fields), 0, 0);
		assertEquals("全店通用", text(a, R.id.range_title));
		type(a, R.id.coupon_name, "春季满减");
		type(a, R.id.start_text, "2024-03-01 00:00");
		type(a, R.id.end_text, "2099-03-31 23:59");
		type(a, R.id.fill_ET, "100");
		type(a, R.id.subtract_ET, "15");
		type(a, R.id.prefix_ET, "CJ");
		type(a, R.id.buy_num_ET, "5");
		click(a, R.id.next_bt);
		shop.idle();
		assertEquals("优惠券创建成功", alert());
		assertEquals("", shop.store().table("coupon_act").find("activity_name", "春季满减").getString("field_check"));
	}

	@Test
	public void myCampaignsListAndOpenTheDetail() {
		login(shop);
		String id = create("会员专享").getString("act_id");
		CouponActivity a = open(shop, CouponActivity.class);
		// Only the campaign made by create is listed, and its row opens the detail with the same
		// act_id.
		assertEquals(1, rows(a, R.id.listview));
		row(a, R.id.listview, 0).findViewById(R.id.item).performClick();
		assertEquals(id, started(a, CouponDetailActivity.class).getStringExtra("act_id"));
		click(a, R.id.right_RL);
		started(a, AddCouponActivity.class);
	}

	@Test
	public void theDetailShowsTheCodesAndSharesTheCampaign() {
		login(shop);
		String id = create("会员专享").getString("act_id");
		CouponDetailActivity d = open(shop, CouponDetailActivity.class, new Intent().putExtra("act_id", id));
		// Three rows, one for each code that create asked for.
		assertEquals(3, rows(d, R.id.listview));
		click(d, R.id.share);
		// The first share entry carries the campaign name as its title.
		assertEquals("会员专享", share(0).getTitle());
	}

	@Test
	public void theDetailShowsTheRefundedCount() {
		login(shop);
		String id = create("会员专享").getString("act_id");
		// Edits the stored row before opening, so the refund count shown comes from the server's
		// return_num.
		shop.store().table("coupon_act").get(id).put("return_num", "2");
		CouponDetailActivity d = open(shop, CouponDetailActivity.class, new Intent().putExtra("act_id", id));
		assertEquals("2张", text(d, R.id.refund));
	}

	@Test
	public void stoppingACampaignEndsIt() {
		login(shop);
		String id = create("会员专享").getString("act_id");
		CouponDetailActivity d = open(shop, CouponDetailActivity.class, new Intent().putExtra("act_id", id));
		click(d, R.id.stop);
		shop.idle();
		assertEquals("1", shop.store().table("coupon_act").get(id).getString("stopped"));
		CouponActivity list = open(shop, CouponActivity.class);
		// A stopped campaign is marked stopped 1 and drops out of the campaign list.
		assertEquals(0, rows(list, R.id.listview));
	}

	@Test
	public void receivesACouponByItsCode() {
		login(shop);
		MyRecivedCouponActivity a = open(shop, MyRecivedCouponActivity.class);
		assertEquals(0, rows(a, R.id.listview));
		click(a, R.id.pic);
		// An empty code is refused on the client.
		assertEquals("输入为空", alert());
		type(a, R.id.add_ET, "SP20240001");
		click(a, R.id.pic);
		shop.idle();
		assertEquals("领取成功", alert());
		// The code is bound to user 100 in the store and appears as the only row.
		assertEquals("100", shop.store().table("coupon_number").find("card_code", "SP20240001").getString("user_id"));
		assertEquals(1, rows(a, R.id.listview));
		row(a, R.id.listview, 0).findViewById(R.id.item).performClick();
		// Tapping the coupon opens the shop page of merchant 520, passed as a ShopTextBean under
		// shop.
		ShopTextBean shopPage = (ShopTextBean) started(a, FlagShopWebViewActivity.class).getSerializableExtra("shop");
		assertEquals(shop.store().table("merchant").get("520").getString("shop_url"), shopPage.getShop_url());
		type(a, R.id.add_ET, "SP20240001");
		click(a, R.id.pic);
		shop.idle();
		// Receiving the same code a second time is refused by the server.
		assertEquals("您已领取过该优惠券", alert());
	}

	@Test
	public void aQuickOrderListsOnlyTheCouponsOfItsGoods() {
		String token = login(shop).getString("token");
		// Adds a second unclaimed code in campaign 9501, so two codes can be bound to the user.
		shop.store().table("coupon_number").insert(shopserver.ShopServer.obj("act_id", "9501", "card_code", "LY20240001", "user", "",
				"user_id", "", "use_time", "", "order_code", "", "status", "0", "status_text", "未领取"));
		for (String code : new String[]{"SP20240001", "LY20240001"}) {
			shop.call("Couponbind", "token", token, "merchant_id", "100", "product", code);
		}
		SelectCouponActivity pick = open(shop, SelectCouponActivity.class, new Intent().putExtra("pro_id", "9001-9301-93011-1"));
		// Of the two bound coupons, only one applies to the given pro_id. It is shown with its
		// spend-100, 10-off label.
		assertEquals(1, rows(pick, R.id.listview));
		assertEquals("满100减10", text(row(pick, R.id.listview, 0), R.id.type));
	}

	@Test
	public void tappingTheEmptyTextOfTheCouponPickerKeepsItOpen() {
		login(shop);
		SelectCouponActivity pick = open(shop, SelectCouponActivity.class, new Intent().putExtra("pro_id", "9001-9301-93011-1"));
		assertEquals(0, rows(pick, R.id.listview));
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// With no coupons, a click at position 0 hits no coupon, and the picker must stay open
		// instead of returning.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(pick.isFinishing());
	}

	@Test
	public void aPromoCodeIsCheckedAgainstTheOrder() {
		login(shop);
		Intent order = new Intent().putExtra("supplier_id", "520").putExtra("product_ids", "1").putExtra("total_money", "80");
		PromoCodeActivity p = open(shop, PromoCodeActivity.class, order);
		type(p, R.id.code_ET, "SP20240002");
		click(p, R.id.check_TV);
		shop.idle();
		// With a total of 80, the code's spend of 100 is not reached, so the alert names the rule
		// instead of applying it.
		assertEquals("无法享受优惠\n满100减20", alert());
		p = open(shop, PromoCodeActivity.class, new Intent(order).putExtra("total_money", "150"));
		type(p, R.id.code_ET, "SP20240003");
		click(p, R.id.check_TV);
		shop.idle();
		// SP20240003 is refused as already used.
		assertEquals("优惠码已使用", alert());
		type(p, R.id.code_ET, "SP20240002");
		click(p, R.id.check_TV);
		shop.idle();
		// With a total of 150 the same code is accepted: result code 114 carries the discount of
		// 20 as cut_money.
		assertEquals(114, shadowOf(p).getResultCode());
		assertEquals("20", shadowOf(p).getResultIntent().getStringExtra("cut_money"));
	}
}
