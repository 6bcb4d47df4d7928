/*
 * Drives the order manager screen under Robolectric against the shop server that ShopServerRule
 * provides, reading list rows through the ShopSession helpers after logging in. One test walks the
 * default list, the self tab and the buyer-order button, and reopens the buyer screen from the
 * intent that button fired. Both tests reach the after-sales tab through afterSalesTab, which
 * clicks whatever view sits last in the tab strip.
 */
package com.welvonor.eopen.ui.shop.order;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders by status tab: as agent, as seller of own goods, as buyer; the after-sales tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Returns the order-number label of list row i, which includes the "订单号：" prefix, so callers
	 * compare against the full label.
	 */
	static String orderNo(Activity a, int i) {
		return text(row(a, R.id.order_listview, i), R.id.orderm_num);
	}

	@Test
	public void listsAgentOwnAndBoughtOrders() {
		login(shop);
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		assertEquals(2, rows(manage, R.id.order_listview));
		View first = row(manage, R.id.order_listview, 0);
		assertEquals("订单号：20240312100003", text(first, R.id.orderm_num));
		assertEquals("已发货", text(first, R.id.orderstatu));

		click(manage, R.id.self_tab);
		// The tab click sends a server request; idle lets it answer before the rows are counted.
		shop.idle();
		assertEquals(2, rows(manage, R.id.order_listview));
		assertEquals("订单号：20240319100010", orderNo(manage, 0));

		click(manage, R.id.tv_order_manage_buyerorder);
		// started only captures the intent the button fired; the first screen is destroyed and a
		// new one is opened with that intent so the buyer list loads with its extras.
		Intent mine = started(manage, OrderManageActivity.class);
		destroy(manage);
		OrderManageActivity buyer = open(shop, OrderManageActivity.class, mine);
		assertEquals(6, rows(buyer, R.id.order_listview));
		assertEquals("待送出", text(row(buyer, R.id.order_listview, 1), R.id.orderstatu));
		afterSalesTab(buyer);
		started(buyer, AfterSaleActivity.class);
	}

	@Test
	public void theAfterSalesTabOpensTheSellersRefunds() {
		login(shop);
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		afterSalesTab(manage);
		// The seller's after-sales tab must pass order_type 1; the default of 0 makes a missing
		// extra fail the check.
		assertEquals(1, started(manage, RefundsActivity.class).getIntExtra("order_type", 0));
	}

	static void afterSalesTab(Activity a) {
		// Clicks the last child of hsv_content, so after-sales must stay the final tab; a tab
		// added after it would take this click.
		android.view.ViewGroup tabs = (android.view.ViewGroup) a.findViewById(R.id.hsv_content);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
	}
}
