/*
 * Robolectric tests for the supplier-grouped cart and its checkout into an order. Items are put in
 * the cart through the server's insetCars call before the cart opens. Each outer list row is one
 * supplier, and the goods helper reaches into that row's inner goods list. The plus and minus
 * buttons change quantities on the server, and checkout moves to the pay screen and then creates
 * an order row.
 */
package com.welvonor.eopen.ui.shop.shopcar;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.ui.shop.product.QuickPayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart by supplier: totals, quantities, checking out into an order to pay. */
@RunWith(RobolectricTestRunner.class)
public class QuickCartTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Asserts code "0" so that a failing add shows up here and is not mistaken for a cart bug
	 * later.
	 */
	private void addToCart(String token, String product, String sku, String num) {
		assertEquals("0", shop.call("insetCars", "token", token, "merchant_id", "100", "product_id", product, "sku_id", sku,
				"num", num, "is_Gift", "false").getString("code"));
	}

	/** Goods row i of the first supplier. */
	static View goods(QuickCartActivity cart, int i) {
		// The cart nests lists: the outer row is a supplier, and its goods_listview holds that
		// supplier's goods.
		ListView inner = (ListView) row(cart, R.id.listview, 0).findViewById(R.id.goods_listview);
		return inner.getAdapter().getView(i, null, inner);
	}

	@Test
	public void totalsTheCartAndChangesQuantities() {
		String token = login(shop).getString("token");
		addToCart(token, "9301", "93011", "2");
		addToCart(token, "9302", "93021", "1");
		QuickCartActivity cart = open(shop, QuickCartActivity.class);
		assertEquals(1, rows(cart, R.id.listview));
		// 2 × 68.00 for 93011 plus 1 × 98.00 for 93021 gives 234.00. The 98.00 follows from 234 −
		// 136, using the 136.00 for two units in the checkout test.
		assertEquals("234.00", text(cart, R.id.totalPrices_TV));
		goods(cart, 0).findViewById(R.id.good_plus).performClick();
		shop.idle();
		// Plus and then minus must change the server cart from 2 to 3 and back to 2.
		assertEquals(3, table(shop, "cart").find("sku_id", "93011").getIntValue("num"));
		goods(cart, 0).findViewById(R.id.good_minus).performClick();
		shop.idle();
		assertEquals(2, table(shop, "cart").find("sku_id", "93011").getIntValue("num"));
	}

	@Test
	public void checksOutTheChosenSupplierIntoAnOrder() {
		String token = login(shop).getString("token");
		addToCart(token, "9301", "93011", "2");
		QuickCartActivity cart = open(shop, QuickCartActivity.class);
		// The first tap unticks the supplier and all its goods, so checkout is refused. The second
		// tap ticks them again.
		row(cart, R.id.listview, 0).findViewById(R.id.supplier_check_RL).performClick();
		click(cart, R.id.commit);
		assertEquals("请选择商品", alert());
		row(cart, R.id.listview, 0).findViewById(R.id.supplier_check_RL).performClick();
		click(cart, R.id.commit);
		QuickPayActivity pay = next(shop, cart, QuickPayActivity.class);
		// Two units at 68.00 give the 136.00 total.
		assertEquals("合计：￥136.00", text(pay, R.id.tv_pay_total));
		click(pay, R.id.bt_pay_commit);
		// The order must not be placed until the consignee and phone are filled in.
		assertEquals("请填写收货人和手机号", alert());
		type(pay, R.id.et_pay_name, "王小店");
		type(pay, R.id.et_pay_phone, "13800138000");
		type(pay, R.id.et_pay_province, "上海市");
		type(pay, R.id.et_pay_city, "上海市");
		type(pay, R.id.et_pay_street, "南京东路100号");
		click(pay, R.id.bt_pay_commit);
		shop.idle();
		// The order number passed to the confirm screen must find a stored order with the same
		// amount, and merchant 100 as the buyer.
		String sn = started(pay, OrderConfirmActivity.class).getStringExtra("order_sn");
		JSONObject order = table(shop, "orders").find("order_sn", sn);
		assertEquals("136.00", order.getString("order_amount"));
		assertEquals("100", order.getString("buyer_id"));
	}

	@Test
	public void aClearedQuantityIsPutBackWhenPlusIsTapped() {
		String token = login(shop).getString("token");
		addToCart(token, "9301", "93011", "2");
		QuickCartActivity cart = open(shop, QuickCartActivity.class);
		View line = goods(cart, 0);
		((android.widget.TextView) line.findViewById(R.id.good_num)).setText("");
		line.findViewById(R.id.good_plus).performClick();
		shop.idle();
		assertEquals("2", text(line, R.id.good_num));
		assertEquals(2, table(shop, "cart").find("sku_id", "93011").getIntValue("num"));
	}

	@Test
	public void withItsOnlyGoodsUncheckedNothingGoesToCheckout() {
		String token = login(shop).getString("token");
		addToCart(token, "9301", "93011", "2");
		QuickCartActivity cart = open(shop, QuickCartActivity.class);
		// Unticking the supplier's only goods leaves nothing to check out, even though the
		// supplier row was never tapped.
		goods(cart, 0).findViewById(R.id.goods_check).performClick();
		click(cart, R.id.commit);
		assertEquals("请选择商品", alert());
	}
}
