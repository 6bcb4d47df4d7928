/*
 * Exercises the order tools around an order under Robolectric against the ShopServerRule server:
 * the search screen's input checks, refresh and cancel; the detail screen's consignee edit and
 * seller note; card reservation codes; the pay-success share; and picking an order for a chat.
 * Each test logs in, opens a screen with the extras it needs, follows started or next screens, and
 * then reads either the screen or the server's records. Records fetched with get are the server's
 * live objects, so a test can change fixture data directly, as the refresh test does.
 */
package com.welvonor.eopen.ui.shop.order;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.CardBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.product.FillOrderActivity;
import com.welvonor.eopen.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Order search, the consignee, the after-sale note, reservation codes, picking an order for a chat. */
@RunWith(RobolectricTestRunner.class)
public class OrderToolsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void findsOrdersByConsigneeOrPhone() {
		login(shop);
		OrderSearchActivity search = open(shop, OrderSearchActivity.class, new Intent().putExtra("order_type", 2));
		click(search, R.id.search_TV);
		// Searching with an empty field is refused locally with this alert.
		assertEquals("输入为空", alert());
		type(search, R.id.order_ET, "12345678901");
		click(search, R.id.search_TV);
		// An 11-digit entry is treated as a phone number and checked for format; this one is
		// rejected, while the name and the valid number below reach the server.
		assertEquals("手机号码格式不对", alert());
		type(search, R.id.order_ET, "韩梅梅");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(1, rows(search, R.id.listview));
		assertEquals("订单号：20240311100002", text(row(search, R.id.listview, 0), R.id.orderm_num));
		type(search, R.id.order_ET, "13911110003");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals("订单号：20240312100003", text(row(search, R.id.listview, 0), R.id.orderm_num));
	}

	@Test
	public void pullingDownReloadsTheSearch() {
		login(shop);
		OrderSearchActivity search = open(shop, OrderSearchActivity.class, new Intent().putExtra("order_type", 2));
		type(search, R.id.order_ET, "韩梅梅");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(1, rows(search, R.id.listview));
		get(shop, "orders", "9802").put("consignee", "李梅");
		search.onRefresh();
		// Advances the main looper two seconds so any delayed work posted by onRefresh runs, then
		// idle lets the request complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shop.idle();
		assertEquals(0, rows(search, R.id.listview));
	}

	@Test
	public void aCancelledOrderShowsAsClosedInTheSearch() {
		login(shop);
		OrderSearchActivity search = open(shop, OrderSearchActivity.class, new Intent().putExtra("order_type", 3));
		type(search, R.id.order_ET, "13800138000");
		click(search, R.id.search_TV);
		shop.idle();
		// The row is located by order number rather than by fixed position because the search
		// returns several orders for this phone.
		int unpaid = rowOf(search, "20240316100007");
		assertEquals("待付款", text(row(search, R.id.listview, unpaid), R.id.orderstatu));
		row(search, R.id.listview, unpaid).findViewById(R.id.tv_buyer_cancel).performClick();
		shop.idle();
		assertEquals("取消成功", alert());
		// The row is looked up again after the cancel because the list is rebuilt and its position
		// may change.
		assertEquals("交易关闭", text(row(search, R.id.listview, rowOf(search, "20240316100007")), R.id.orderstatu));
	}

	/**
	 * Linear scan of the search list for the row whose label matches the order number; fails the
	 * test if none does.
	 */
	private static int rowOf(OrderSearchActivity search, String sn) {
		for (int i = 0; i < rows(search, R.id.listview); i++) {
			if (("订单号：" + sn).equals(text(row(search, R.id.listview, i), R.id.orderm_num))) {
				return i;
			}
		}
		throw new AssertionError("no row of " + sn);
	}

	@Test
	public void aSellerOpensItsSoldOrderFromTheSearch() {
		login(shop);
		OrderSearchActivity search = open(shop, OrderSearchActivity.class, new Intent().putExtra("order_type", 2));
		type(search, R.id.order_ET, "张伟");
		click(search, R.id.search_TV);
		shop.idle();
		row(search, R.id.listview, 0).findViewById(R.id.item_LL).performClick();
		OrderGoodsDetailActivity detail = next(shop, search, OrderGoodsDetailActivity.class);
		// With order_type 2 the opened detail shows the profit block, which the assertion checks.
		assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.rlyt_order_detail_profit).getVisibility());
	}

	@Test
	public void buyerChangesTheConsigneeOfAnUnpaidOrder() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class,
				new Intent().putExtra("order_sn", "20240316100007").putExtra("user_type", 3));
		click(detail, R.id.contact);
		FillOrderActivity fill = next(shop, detail, FillOrderActivity.class);
		type(fill, R.id.copy_address, "李四 13900001111");
		click(fill, R.id.analyze_BT);
		// A pasted name and phone with no address is refused by the parser with this message; the
		// fields are then filled by hand.
		assertEquals("格式不正确", alert());
		type(fill, R.id.user_name, "李四");
		type(fill, R.id.user_phone, "13900001111");
		type(fill, R.id.user_address, "淮海中路8号");
		click(fill, R.id.right_RL);
		shop.idle();
		// Order 9807 is the server record for order number 20240316100007 used above.
		JSONObject o = get(shop, "orders", "9807");
		assertEquals("李四", o.getString("consignee"));
		assertEquals("13900001111", o.getString("mobile"));
	}

	@Test
	public void aPastedLineWithoutPhoneAndAddressIsRefused() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class,
				new Intent().putExtra("order_sn", "20240316100007").putExtra("user_type", 3));
		click(detail, R.id.contact);
		FillOrderActivity fill = next(shop, detail, FillOrderActivity.class);
		type(fill, R.id.copy_address, "李四,,");
		click(fill, R.id.analyze_BT);
		// With an empty phone part the parser stops at the phone check instead of the general
		// format error.
		assertEquals("手机号码格式不对", alert());
	}

	@Test
	public void sellerWritesTheAfterSaleNote() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class,
				new Intent().putExtra("order_sn", "20240310100001").putExtra("user_type", 1));
		click(detail, R.id.iv_order_detail_supplier_msg);
		AfterSaleMsgActivity note = next(shop, detail, AfterSaleMsgActivity.class);
		type(note, R.id.et_after_sale_msg_msg, "七天无理由退换");
		click(note, R.id.right_RL);
		shop.idle();
		assertEquals("七天无理由退换", get(shop, "orders", "9801").getString("supplier_msg"));
		// Saving the note writes supplier_msg on the server and ends the screen with result code
		// 110, which the caller receives.
		assertEquals(110, shadowOf(note).getResultCode());
	}

	@Test
	public void aReservationCodeOpensTheBookingPage() {
		login(shop);
		CMorderGoodDetailActivity card = open(shop, CMorderGoodDetailActivity.class,
				new Intent().putExtra("order_sn", "20240320100011").putExtra("type", "2"));
		// The "more" control on the first card row opens the code list screen.
		row(card, R.id.listview, 0).findViewById(R.id.more).performClick();
		CMorderGoodDetailActivity2 codes = next(shop, card, CMorderGoodDetailActivity2.class);
		assertEquals(2, rows(codes, R.id.cmorderlistview));
		row(codes, R.id.cmorderlistview, 0).findViewById(R.id.u_status_name).performClick();
		shop.idle();
		// Tapping a code's status asks the server for a booking link and opens it in
		// WebViewActivity under the codeurl extra.
		assertTrue(started(codes, WebViewActivity.class).getStringExtra("codeurl").endsWith("booking-CM81110001.html"));
	}

	@Test
	public void aCancelledCodeShownInAReusedRowCopiesNothing() {
		login(shop);
		ArrayList<CardBean> codes = new ArrayList<CardBean>();
		for (String status : new String[] { "已使用", "已取消" }) {
			CardBean code = new CardBean();
			// Codes are named CM0 and CM1 from the list size at each pass.
			code.setCard_code("CM" + codes.size());
			code.setStatus_name(status);
			code.setCan_type("0");
			code.setCreate_time("2024-03-20 09:05:00");
			codes.add(code);
		}
		CMorderGoodDetailActivity2 screen = open(shop, CMorderGoodDetailActivity2.class, new Intent().putExtra("card_codeList", codes));
		ListView list = (ListView) screen.findViewById(R.id.cmorderlistview);
		// Passing row 0's view as convertView for row 1 copies ListView recycling; the cancelled
		// code must not keep the copy action bound for the used code.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		reused.findViewById(R.id.d_code).performClick();
		// Tapping the code of the reused row must put nothing on the clipboard.
		assertFalse(((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
	}

	@Test
	public void aCardOrderRemindsLocallyAndThePaySuccessPageSharesTheGift() {
		login(shop);
		CMorderGoodDetailActivity card = open(shop, CMorderGoodDetailActivity.class,
				new Intent().putExtra("order_sn", "20240320100011").putExtra("type", "2"));
		click(card, R.id.tixing_fahuo_TV);
		// The remind button reports success with this alert.
		assertEquals("提醒成功！", alert());

		Intent paid = new Intent().putExtra("order_sn", "20240317100008").putExtra("is_gift", true)
				.putExtra("url", "http://127.0.0.1/gift.html").putExtra("total_price", "68.00");
		OrderPaySuccessActivity done = open(shop, OrderPaySuccessActivity.class, paid);
		click(done, R.id.share_bt);
		// share(0) is the first share request recorded; its URL must be the gift page passed in
		// the url extra.
		assertEquals("http://127.0.0.1/gift.html", share(0).getUrl());
	}

	@Test
	public void anOrderIsPickedForAChat() {
		login(shop);
		IMOrderActivity pick = open(shop, IMOrderActivity.class,
				new Intent().putExtra("getTargetId", "200").putExtra("getConversationType", "PRIVATE"));
		row(pick, R.id.order_listview, 0).findViewById(R.id.item_LL).performClick();
		// Choosing an order opens a confirm dialog; confirming ends the picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		// The picker returns result code 66 and puts the chosen OrderGoodsBean under orderBean.
		assertEquals(66, shadowOf(pick).getResultCode());
		OrderGoodsBean bean = (OrderGoodsBean) shadowOf(pick).getResultIntent().getSerializableExtra("orderBean");
		assertEquals("20240320100011", bean.getOrder_sn());
	}
}
