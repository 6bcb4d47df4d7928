/*
 * Robolectric tests cover the message centre: its unread count and latest title per category, and
 * each category's list and where its rows lead. Most steps use ShopSession's static helpers to log
 * in, open or follow started activities, click, and read text or store rows. pullRow reads a
 * pull-to-refresh list past its headers, and counts reads the unread numbers straight from the
 * server. Several tests check the effect on the server store, such as a notice marked read or
 * products put on sale, as well as on screen.
 */
package com.welvonor.eopen.ui.message;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.ui.mine.IncomeDetailActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.webview.WebDesActivity;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.order.AfterSaleDetailActivity;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre: unread counts by category; each category's list and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	/**
	 * JUnit builds a new test instance per method, so each test has its own ShopServerRule
	 * instance.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** Row i of a pull-to-refresh list as its adapter makes it. */
	static View pullRow(android.app.Activity a, int i) {
		// The pull-to-refresh widget wraps the ListView that holds the adapter.
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The ListView's header count is added, so i=0 is the first message. A null convertView
		// makes a fresh row each time.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/**
	 * Reads the newContents reply for merchant 100, so unread numbers can be checked on the server
	 * rather than on the screen.
	 */
	private JSONObject counts(String token) {
		return shop.call("newContents", "token", token, "merchant_id", "100").getJSONObject("data");
	}

	@Test
	public void showsUnreadCountsAndOpeningNoticesMarksThemRead() {
		String token = login(shop).getString("token");
		MessageActivity centre = open(shop, MessageActivity.class);
		assertEquals("1", text(centre, R.id.system_num));
		assertEquals("清明节物流安排", text(centre, R.id.system_title));
		assertEquals(1, rows(centre, R.id.ListView));

		// Opening the notice category must set its unread count to "0" on the server.
		click(centre, R.id.system_item);
		shop.idle();
		assertEquals("0", counts(token).getJSONObject("notice").getString("num"));
		SystemNoticeActivity notices = next(shop, centre, SystemNoticeActivity.class);
		// Row 0 is the older notice and row 1 the newer, and the two open different screens.
		View older = pullRow(notices, 0), newer = pullRow(notices, 1);
		assertEquals("店铺认证说明", text(older, R.id.msg_title));
		older.findViewById(R.id.msg_item).performClick();
		// The older notice carries its text and opens WebDesActivity with it as "content". The
		// newer one opens a web page.
		assertEquals("完成实名认证后可提现。", started(notices, WebDesActivity.class).getStringExtra("content"));
		newer.findViewById(R.id.msg_item).performClick();
		Intent page = started(notices, MessageWebViewActivity.class);
		assertTrue(page.getStringExtra("SystemNoticeurl").endsWith(".html"));
		assertEquals("SystemNoticeActivity", page.getStringExtra("class"));

		MessageWebViewActivity web = open(shop, MessageWebViewActivity.class, page);
		click(web, R.id.right_RL);
		assertEquals(page.getStringExtra("SystemNoticeurl"), share(0).getUrl());
		// Without the "imgurl" extra, sharing from the same page fails with the alert.
		page.removeExtra("imgurl");
		web = open(shop, MessageWebViewActivity.class, page);
		click(web, R.id.right_RL);
		assertEquals("分享失败", alert());
	}

	@Test
	public void collegeAndIncomeMessagesOpenTheirPages() {
		login(shop);
		MessageActivity centre = open(shop, MessageActivity.class);
		click(centre, R.id.college_item);
		BusinessCollegeActivity college = next(shop, centre, BusinessCollegeActivity.class);
		assertEquals("如何写出好卖的商品标题", text(pullRow(college, 0), R.id.title));
		pullRow(college, 0).findViewById(R.id.item).performClick();
		assertTrue(started(college, MessageWebViewActivity.class).getStringExtra("BusinessCollegeurl").endsWith(".html"));

		click(centre, R.id.money_item);
		TreasureMsgActivity money = next(shop, centre, TreasureMsgActivity.class);
		assertEquals("收益到账", text(pullRow(money, 0), R.id.msg_title));
		pullRow(money, 0).findViewById(R.id.msg_item).performClick();
		// started() only checks that the income row opened IncomeDetailActivity.
		started(money, IncomeDetailActivity.class);
	}

	@Test
	public void moneyMessagesLoadByAPullAfterANetworkError() {
		login(shop);
		MessageActivity centre = open(shop, MessageActivity.class);
		click(centre, R.id.money_item);
		Intent intent = started(centre, TreasureMsgActivity.class);
		// Opening the money list while offline makes its first load fail.
		shop.offline();
		TreasureMsgActivity money = open(shop, TreasureMsgActivity.class, intent);
		shop.online();
		PullToRefreshListView view = (PullToRefreshListView) money.findViewById(R.id.pull_refresh_list);
		// The pull starts at y=50 and moves 30 px ten times to y=350, 10 ms apart, before release.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 350, 0));
		shop.idle();
		// After the pull and idle, the first money message appears.
		assertEquals("收益到账", text(pullRow(money, 0), R.id.msg_title));
	}

	@Test
	public void aGoodPickedBeforeTheNextPageLoadsIsStillPutOnSale() {
		login(shop);
		for (int i = 0; i < 20; i++) {
			// clone gives a separate top-level object, so setting product_id does not change
			// product 9313's own row.
			JSONObject p = (JSONObject) get(shop, "product", "9313").clone();
			// The ids run from 77000 to 770019.
			p.put("product_id", "7700" + i);
			table(shop, "product").insert(p);
		}
		NewGoodupActivity up = open(shop, NewGoodupActivity.class,
				new Intent().putExtra("supplier_id", "9002").putExtra("related_id", "r9002"));
		// The first page shows 20 products, and picking the first one happens before the next page
		// loads.
		assertEquals(20, rows(up, R.id.listview));
		View first = row(up, R.id.listview, 0);
		first.findViewById(R.id.items).performClick();
		up.onLoadMore();
		shop.idle();
		// The load adds one more row, for 21.
		assertEquals(21, rows(up, R.id.listview));
		// The count of on-sale products is taken after loading, so the next check measures only
		// what all_up adds.
		int before = table(shop, "product").where("status", "1").size();
		click(up, R.id.all_up);
		shop.idle();
		// Exactly one more product is on sale, so the pick made before the page load was kept.
		assertEquals(before + 1, table(shop, "product").where("status", "1").size());
	}

	@Test
	public void newSupplierGoodsArePutOnSaleFromTheGoodsMessage() {
		login(shop);
		MessageActivity centre = open(shop, MessageActivity.class);
		click(centre, R.id.goods_item);
		GoodMsgActivity goods = next(shop, centre, GoodMsgActivity.class);
		pullRow(goods, 0).findViewById(R.id.good_item).performClick();
		NewGoodupActivity up = next(shop, goods, NewGoodupActivity.class);
		assertEquals(1, rows(up, R.id.listview));

		click(up, R.id.all_up);
		// all_up with nothing picked alerts and changes nothing on the server.
		assertEquals("请先选择商品", alert());
		assertEquals("0", get(shop, "product", "9313").getString("status"));
		// After the one row is picked, all_up puts product 9313 on sale.
		row(up, R.id.listview, 0).findViewById(R.id.items).performClick();
		click(up, R.id.all_up);
		shop.idle();
		assertEquals("1", get(shop, "product", "9313").getString("status"));
	}

	@Test
	public void aReusedOrderMessageRowShowsOnlyItsOwnLines() {
		login(shop);
		JSONObject one = new JSONObject();
		one.put("merchant_id", "100");
		one.put("type", "4");
		one.put("sub_type", "1");
		one.put("title", "您有新的订单");
		one.put("order_sn", "20240311100002");
		// This message carries a single order_info line.
		one.put("order_info", java.util.Arrays.asList("订单号：20240311100002"));
		one.put("create_date", "2024-03-25 09:00:00");
		table(shop, "message").insert(one);
		MessageActivity centre = open(shop, MessageActivity.class);
		click(centre, R.id.order_item);
		OrderMsgActivity orders = next(shop, centre, OrderMsgActivity.class);
		ListView l = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The view made for row 0 is passed back as the convertView for the message at data index
		// 2.
		View reused = l.getAdapter().getView(2 + l.getHeaderViewsCount(), pullRow(orders, 0), l);
		assertEquals("订单号：20240311100002", text(reused, R.id.order_des1));
		// The second line must come out empty, so no text left over from the reused row is shown.
		assertEquals("", text(reused, R.id.order_des2));
	}

	@Test
	public void orderMessagesOpenTheOrderOrTheAfterSaleCase() {
		login(shop);
		MessageActivity centre = open(shop, MessageActivity.class);
		click(centre, R.id.order_item);
		OrderMsgActivity orders = next(shop, centre, OrderMsgActivity.class);
		View order = pullRow(orders, 0), sale = pullRow(orders, 1);
		assertEquals("您有新的订单", text(order, R.id.order_title));
		assertEquals("订单号：20240310100001", text(order, R.id.order_des1));
		order.findViewById(R.id.order_item).performClick();
		shop.idle();
		// The new-order row opens the order detail with its order_sn.
		assertEquals("20240310100001", started(orders, OrderGoodsDetailActivity.class).getStringExtra("order_sn"));

		sale.findViewById(R.id.order_item).performClick();
		Intent detail = started(orders, AfterSaleDetailActivity.class);
		assertEquals("9901", detail.getStringExtra("order_return_id"));
		// The after-sale row passes its return id and order_type 3. The default of -1 would show a
		// missing extra.
		assertEquals(3, detail.getIntExtra("order_type", -1));
	}
}
