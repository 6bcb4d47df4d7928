/*
 * Tests the earnings, pending money, rebate, non-withdrawable and statement screens against the
 * shop server rule. Each compares the rows shown with the existing data and checks that a tapped
 * row opens the matching order. Several tests make the first page fail, by going offline or by
 * removing the session, and then call onLoadMore to show that the list recovers on the next
 * request.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.List;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Earnings, pending money, rebates, the non-withdrawable part and the statement. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void earningsShowTheTotalAndOpenTheOrder() {
		login(shop);
		EarningDetailsActivity a = open(shop, EarningDetailsActivity.class);
		// The total and the row count come from the existing earnings of the logged-in user.
		assertEquals("586.40", text(a, R.id.tv_earning_details_all_money));
		assertEquals(2, rows(a, R.id.lv_earning_details));
		row(a, R.id.lv_earning_details, 0).findViewById(R.id.llyt_earning_details_item).performClick();
		// The first row belongs to an order that opens with its status shown.
		OrderGoodsDetailActivity order = next(shop, a, OrderGoodsDetailActivity.class);
		assertEquals("20240312100003", order.getIntent().getStringExtra("order_sn"));
		assertEquals("已发货", text(order, R.id.order_status));
	}

	@Test
	public void earningsLoadAfterANetworkError() {
		login(shop);
		// Offline only while the screen opens, so its first page fails; after going back online,
		// onLoadMore must still fill the list.
		shop.offline();
		EarningDetailsActivity a = open(shop, EarningDetailsActivity.class);
		shop.online();
		a.onLoadMore();
		shop.idle();
		assertEquals(2, rows(a, R.id.lv_earning_details));
	}

	@Test
	public void pendingMoneyListsOnlyWhatIsNotCredited() {
		login(shop);
		ComingMoneyActivity a = open(shop, ComingMoneyActivity.class);
		// Only one rebate is still pending, against two in the full rebate list.
		assertEquals(1, rows(a, R.id.fanli_list));
		row(a, R.id.fanli_list, 0).findViewById(R.id.llyt_coming_money_item).performClick();
		assertEquals("20240312100003", started(a, OrderGoodsDetailActivity.class).getStringExtra("order_sn"));
	}

	@Test
	public void pendingMoneyLoadsAfterANetworkError() {
		login(shop);
		shop.offline();
		ComingMoneyActivity a = open(shop, ComingMoneyActivity.class);
		shop.online();
		a.onLoadMore();
		shop.idle();
		assertEquals(1, rows(a, R.id.fanli_list));
	}

	@Test
	public void pendingMoneyLoadsAfterTheServerRefusedAPage() {
		String token = login(shop).getString("token");
		// Keeps the session so it can be put back. Removing it makes the server refuse the first
		// page as expired.
		com.alibaba.fastjson.JSONObject session = shop.store().table("session", "token").get(token);
		shop.store().table("session", "token").remove(token);
		ComingMoneyActivity a = open(shop, ComingMoneyActivity.class);
		assertEquals("登录已失效，请重新登录", alert());
		shop.store().table("session", "token").insert(session);
		// With the session restored, the next page request loads the one pending row.
		a.onLoadMore();
		shop.idle();
		assertEquals(1, rows(a, R.id.fanli_list));
	}

	@Test
	public void rebatesListEveryRebate() {
		login(shop);
		FanliActivity a = open(shop, FanliActivity.class);
		assertEquals(2, rows(a, R.id.fanli_list));
		// The product name is checked only by its ending.
		assertTrue(text(row(a, R.id.fanli_list, 1), R.id.product_name).endsWith("有机绿茶礼盒"));
	}

	@Test
	public void theNonWithdrawablePartListsItsOrders() {
		login(shop);
		NotCashDetailsActivity a = open(shop, NotCashDetailsActivity.class);
		assertEquals(1, rows(a, R.id.lv_not_cash_details));
		row(a, R.id.lv_not_cash_details, 0).findViewById(R.id.llyt_not_cash_details_item).performClick();
		assertEquals("20240312100003", started(a, OrderGoodsDetailActivity.class).getStringExtra("order_sn"));
	}

	@Test
	public void theStatementSplitsIncomeAndExpense() {
		login(shop);
		IncomeDetailActivity a = open(shop, IncomeDetailActivity.class);
		assertEquals(3, rows(a, R.id.income_listview));
		// Switches to the expense tab, and the last fragment in the manager is taken as that page.
		click(a, R.id.deposit_tab);
		shop.idle();
		List<Fragment> pages = a.getSupportFragmentManager().getFragments();
		ListView expense = (ListView) pages.get(pages.size() - 1).getView().findViewById(R.id.income_listview);
		// Three income rows but a single expense row, shown as ￥-200.00.
		assertEquals(1, expense.getAdapter().getCount() - expense.getFooterViewsCount());
		assertEquals("￥-200.00", text(expense.getAdapter().getView(0, null, expense), R.id.account));
	}
}
