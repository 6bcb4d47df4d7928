/*
 * Drives QuickBuyActivity against the server that ShopServerRule runs for each test. The tests
 * work the product list in the center_frame fragment, the spec dialog a row opens, and the filter
 * pane in right_frame. Each test logs in and may change the server's product rows before the
 * activity opens. It then taps views and calls shop.idle so the queued replies run on the main
 * looper. Only after that does it check toasts, dialogs, server rows or the activity's result
 * code.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Restocking from a supplier (QuickBuyActivity): the spec sheet's checks, the cart; or a product for a chat. */
@RunWith(RobolectricTestRunner.class)
public class QuickBuyFragmentTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Idles first so the list's reply has been bound. It then builds the first product row at
	 * position getHeaderViewsCount(), which skips header rows: with one header, position 1 is the
	 * first product. A row built by getView with a null convertView carries the adapter's click
	 * listeners even though it is never attached to the list.
	 */
	private View firstProduct(QuickBuyActivity a) {
		shop.idle();
		ListView list = a.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView().findViewById(R.id.listview);
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/**
	 * A commit with no spec chosen must only raise the toast. After the first chip in style1_FL is
	 * ticked, the same commit adds the good and raises the follow-up alert. Confirming that alert
	 * ends the activity with result code 111.
	 */
	@Test
	public void aSpecIsNeededBeforeTheGoodGoesToTheCart() {
		JSONObject me = login(shop);
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent());
		firstProduct(a).findViewById(R.id.item).performClick();
		shop.idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.commit).performClick();
		assertEquals("请选择完商品属性", ShadowToast.getTextOfLatestToast());

		ViewGroup specs = sheet.findViewById(R.id.style1_FL);
		specs.getChildAt(0).performClick();
		sheet.findViewById(R.id.commit).performClick();
		shop.idle();
		assertEquals("是否继续购买", FindSession.alert());
		// The cart is read straight from the server with the login's token, so this check does not
		// depend on any cart screen in the app.
		assertTrue(shop.call("getNewCarList", "token", me.getString("token"), "merchant_id", "100").toJSONString().contains("product_id"));
		FindSession.confirm();
		assertEquals(111, shadowOf(a).getResultCode());
	}

	/**
	 * With is_imProduct, tapping a row and confirming returns result code 67. The result intent
	 * echoes getTargetId and carries the tapped product as a ShopGoodsBean under productBean.
	 */
	@Test
	public void inAChatTheProductIsHandedBackAfterConfirming() {
		login(shop);
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent().putExtra("is_imProduct", true)
				.putExtra("getTargetId", "13900139001").putExtra("getConversationType", "PRIVATE"));
		firstProduct(a).findViewById(R.id.item).performClick();
		FindSession.confirm();
		assertEquals(67, shadowOf(a).getResultCode());
		assertEquals("13900139001", shadowOf(a).getResultIntent().getStringExtra("getTargetId"));
		assertTrue(shadowOf(a).getResultIntent().getSerializableExtra("productBean") instanceof ShopGoodsBean);
	}

	@Test
	public void aGiftOfAThreeLevelSpecIsPricedByThatSpec() {
		// The two stock entries differ only in their style3 value and price. Choosing the second
		// style3 chip should therefore select sku 93022 at 78.00 rather than 98.00.
		login(shop);
		get(shop, "product", "9302").put("stocks", com.alibaba.fastjson.JSON.parseArray("["
				+ "{\"sku_id\":\"93021\",\"style1_name\":\"规格\",\"style1_value\":\"100g\",\"style2_name\":\"包装\",\"style2_value\":\"罐装\",\"style3_name\":\"等级\","
				+ "\"style3_value\":\"特级\",\"selling_price\":\"98.00\",\"price\":\"98.00\",\"agent_price\":\"80.00\",\"usable_qty\":\"10\"},"
				+ "{\"sku_id\":\"93022\",\"style1_name\":\"规格\",\"style1_value\":\"100g\",\"style2_name\":\"包装\",\"style2_value\":\"罐装\",\"style3_name\":\"等级\","
				+ "\"style3_value\":\"一级\",\"selling_price\":\"78.00\",\"price\":\"78.00\",\"agent_price\":\"60.00\",\"usable_qty\":\"10\"}]"));
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent());
		firstProduct(a).findViewById(R.id.item).performClick();
		shop.idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.style1_FL)).getChildAt(0).performClick();
		((ViewGroup) sheet.findViewById(R.id.style2_FL)).getChildAt(0).performClick();
		((ViewGroup) sheet.findViewById(R.id.style3_FL)).getChildAt(1).performClick();
		// The gift button is pressed in place of commit. The price is then checked on the server's
		// cart row for the chosen sku, not in the dialog.
		sheet.findViewById(R.id.gift).performClick();
		shop.idle();
		assertEquals("78.00", table(shop, "cart").where("sku_id", "93022").get(0).getString("price"));
	}

	@Test
	public void theFilterShowsTheOneBrandOfTheFirstSupplier() {
		// Product 9301 is taken off sale (status 0) before the activity loads its data. The first
		// supplier in the filter pane is then expected to show exactly one brand.
		login(shop);
		get(shop, "product", "9301").put("status", "0");
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent());
		a.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView().findViewById(R.id.filter_LL).performClick();
		shop.idle();
		ListView suppliers = a.getSupportFragmentManager().findFragmentById(R.id.right_frame).getView().findViewById(R.id.listview);
		ListView brands = suppliers.getAdapter().getView(0, null, suppliers).findViewById(R.id.band_list);
		// Each brand row is built before counting, so any error while binding a row fails the test
		// here, not just a wrong count.
		for (int i = 0; i < brands.getAdapter().getCount(); i++) {
			brands.getAdapter().getView(i, null, brands);
		}
		assertEquals(1, brands.getAdapter().getCount());
	}

	@Test
	public void aShopWithNothingOnSaleOpensAnEmptyList() {
		login(shop);
		// Removing every on-sale row (status "1") of merchant 100 leaves the adapter with only
		// header and footer rows. For example, one header and one footer give a count of 2.
		shop.store().table("product", "product_id").removeIf(p -> "100".equals(p.getString("merchant_id")) && "1".equals(p.getString("status")));
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent());
		shop.idle();
		ListView list = a.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView().findViewById(R.id.listview);
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
	}
}
