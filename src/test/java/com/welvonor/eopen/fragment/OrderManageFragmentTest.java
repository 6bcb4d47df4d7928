/*
 * Robolectric tests press the buttons on OrderManageActivity's order rows, as buyer or as seller.
 * They check the alert text, the orders table status or the intent that was started. bought()
 * reaches the buyer list in steps: it clicks the buyer-order control and captures the
 * OrderManageActivity that starts. It then destroys the first screen and opens a new one from that
 * intent. order() finds a row by its shown order number, and press() requires the button to be
 * visible before clicking it.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.order.OrderManageActivity;
import com.welvonor.eopen.ui.shop.order.SendExpressActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;

/** What an order row does (OrderManageActivity's list): cancel, remind, confirm, ship, gift notice. */
@RunWith(RobolectricTestRunner.class)
public class OrderManageFragmentTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private OrderManageActivity bought() {
		login(shop);
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		click(manage, R.id.tv_order_manage_buyerorder);
		Intent mine = started(manage, OrderManageActivity.class);
		// The first screen is destroyed before the buyer list opens.
		destroy(manage);
		return open(shop, OrderManageActivity.class, mine);
	}

	private static View order(Activity a, String sn) {
		ListView list = a.findViewById(R.id.order_listview);
		// Every adapter row is built and matched on 订单号： plus the number. A missing order fails
		// the test through the AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (("订单号：" + sn).equals(text(row, R.id.orderm_num))) {
				return row;
			}
		}
		throw new AssertionError("no order " + sn);
	}

	private String status(String sn) {
		return shop.store().table("orders", "order_id").find("order_sn", sn).getString("status");
	}

	private static void press(View row, int id) {
		// performClick still runs the listener on a view that is not visible, so visibility is
		// checked first.
		assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		row.findViewById(id).performClick();
	}

	@Test
	public void theBuyerCancelsAnUnpaidOrderAndConfirmsAShippedOne() {
		OrderManageActivity buyer = bought();
		press(order(buyer, "20240316100007"), R.id.tv_buyer_cancel);
		shop.idle();
		assertEquals("取消成功", alert());
		// Cancelling only has to move the order off status "0", while confirming receipt must set
		// it to "3".
		assertNotEquals("0", status("20240316100007"));

		press(order(buyer, "20240313100004"), R.id.tv_buyer_confirm_receiving);
		shop.idle();
		assertEquals("交易完成", alert());
		assertEquals("3", status("20240313100004"));
	}

	@Test
	public void theBuyerRemindsTheSupplierToShip() {
		OrderManageActivity buyer = bought();
		press(order(buyer, "20240314100005"), R.id.tv_buyer_remind_send);
		shop.idle();
		// Any non-empty alert passes; the reminder text is not fixed.
		assertTrue(alert() != null && !alert().isEmpty());
	}

	@Test
	public void theSellerShipsFromTheRow() {
		login(shop);
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		// self_tab switches to the seller's own orders, where tv_supplier_send is expected to be
		// visible.
		click(manage, R.id.self_tab);
		shop.idle();
		press(order(manage, "20240310100001"), R.id.tv_supplier_send);
		assertEquals("20240310100001", started(manage, SendExpressActivity.class).getStringExtra("order_sn"));
	}

	@Test
	public void theBuyerListStaysTheBuyersAfterTheSelfTab() {
		login(shop);
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		click(manage, R.id.self_tab);
		shop.idle();
		click(manage, R.id.tv_order_manage_buyerorder);
		OrderManageActivity buyer = open(shop, OrderManageActivity.class, started(manage, OrderManageActivity.class));
		// Even after self_tab, the buyer screen opened from the started intent must list six
		// orders.
		assertEquals(6, rows(buyer, R.id.order_listview));
		destroy(manage);
	}

	@Test
	public void aGiftIsAnnouncedWithItsPaymentPage() {
		OrderManageActivity buyer = bought();
		ListView list = buyer.findViewById(R.id.order_listview);
		View gift = null;
		// The loop stops at the first row whose orderstatu reads 待送出. Rows without that view are
		// passed over.
		for (int i = 0; gift == null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			gift = row.findViewById(R.id.orderstatu) != null && "待送出".equals(text(row, R.id.orderstatu)) ? row : null;
		}
		press(gift, R.id.tv_buyer_notice_gift);
		// This clicks the first item of the latest alert dialog. ShareSDK's first share record
		// must then carry an http url.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShareSDK.getShareRecords().get(0).params.getUrl().startsWith("http"));
	}

	@Test
	public void aPullUpAfterANetworkFailureLoadsTheOrders() {
		login(shop);
		// While offline, the first load yields no rows.
		shop.offline();
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		assertEquals(0, rows(manage, R.id.order_listview));
		shop.online();
		View swipe = manage.findViewById(R.id.id_swipe_ly);
		// The swipe view is measured and laid out at 320x400 so it has a size to receive the touch
		// events.
		swipe.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 320, 400);
		// The drag starts at y 350 and moves up 30 px in each of ten steps, ending at y 50 (350 -
		// 30*10). That is a 300 px pull-up, released at the same point.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 350, 0));
		for (int i = 1; i <= 10; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 350 - 30 * i, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 50, 0));
		// Two seconds of main looper time let work posted with a delay after the pull-up run
		// before the rows are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(rows(manage, R.id.order_listview) > 0);
	}
}
