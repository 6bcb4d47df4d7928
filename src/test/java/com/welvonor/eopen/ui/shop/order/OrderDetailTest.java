/*
 * Robolectric tests of order screens, mainly OrderGoodsDetailActivity, seen by the seller
 * (user_type 1) and the buyer (user_type 3) of seeded orders, together with shipping, payment,
 * order search and the agency order screen. Tests open a screen, tap its buttons, and assert the
 * alerts, the intents started and the orders rows stored by the server. The scanner test supplies
 * a QR image through Camera.point and drives MipcaActivityCapture by hand. buttons walks the
 * window's view tree to list the action labels shown, so a test can check the full set a role and
 * state offers.
 */
package com.welvonor.eopen.ui.shop.order;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.MipcaActivityCapture;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.product.FillOrderActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.utils.QrUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Camera;

/** One order: the seller ships it (tracking number scanned), cancels, buys an agency order's goods; the buyer pays, reminds, receives. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@After
	public void cameraOff() {
		// Runs after each test, so an image pointed for the scanner never carries into the next
		// one.
		Camera.point(null);
	}

	/**
	 * Launch Intent for the detail screens: order_sn picks the seeded order, and userType the side
	 * (1 as seller, 3 as buyer in these tests).
	 */
	static Intent order(String sn, int userType) {
		return new Intent().putExtra("order_sn", sn).putExtra("user_type", userType);
	}

	/**
	 * Only texts in this list count as order buttons; any other text shown is ignored.
	 */
	static final List<String> LABELS = Arrays.asList("付款", "取消", "取消订单", "采购", "发货", "提醒发货", "确认收货", "查看物流", "通知收礼", "修改收货信息");

	/** The labels of the order's buttons that the screen shows, top to bottom. */
	static List<String> buttons(View v, List<String> shown) {
		// A label counts only when isShown is true, meaning the view and all its ancestors are
		// visible, so hidden buttons in the layout are skipped.
		if (v instanceof TextView && v.isShown() && LABELS.contains(((TextView) v).getText().toString())) {
			shown.add(((TextView) v).getText().toString());
		}
		// Walks depth-first over the children in order, so a parent's own label comes before its
		// children's.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			buttons(((ViewGroup) v).getChildAt(i), shown);
		}
		return shown;
	}

	/**
	 * Returns the list's toString, so tests compare it against text such as [查看物流].
	 */
	static String buttons(Activity a) {
		return buttons(a.getWindow().getDecorView(), new ArrayList<String>()).toString();
	}

	@Test
	public void sellerShipsWithAScannedTrackingNumber() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class, order("20240310100001", 1));
		assertEquals("待发货", text(detail, R.id.order_status));
		click(detail, R.id.tv_supplier_send);
		SendExpressActivity send = next(shop, detail, SendExpressActivity.class);
		// Committing before a tracking number is given is refused.
		click(send, R.id.commit);
		assertEquals("信息不完整", alert());

		click(send, R.id.iv_sendexpress);
		Intent scan = started(send, MipcaActivityCapture.class);
		// The image is pointed before the scanner starts, so the capture activity can read
		// SF1234567890 when it resumes.
		Camera.point(QrUtils.createImage("SF1234567890", 300, 300));
		// The capture activity is built by hand with the sending screen set as its caller, so its
		// result can be read and passed back with receiveResult.
		ActivityController<MipcaActivityCapture> c = Robolectric.buildActivity(MipcaActivityCapture.class, scan).create();
		shadowOf(c.get()).setCallingActivity(new ComponentName(send, SendExpressActivity.class));
		c.start().resume();
		// Resuming is enough: the scanner finishes by itself with result 123 once it has read the
		// code.
		assertTrue(c.get().isFinishing());
		assertEquals(123, shadowOf(c.get()).getResultCode());
		shadowOf(send).receiveResult(scan, 123, shadowOf(c.get()).getResultIntent());
		assertEquals("SF1234567890", text(send, R.id.expressid_ET));

		click(send, R.id.express_btn);
		// The carrier dialog is confirmed before commit; shipping then sets status 2 and stores
		// the scanned number on order 9801.
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		click(send, R.id.commit);
		shop.idle();
		assertEquals("2", get(shop, "orders", "9801").getString("status"));
		assertEquals("SF1234567890", get(shop, "orders", "9801").getString("logistics_order"));
		assertEquals("发货成功", alert());
		confirmAlert(shop);
		// Confirming the success alert sets result 251 on the shipping screen.
		assertEquals(251, shadowOf(send).getResultCode());
	}

	@Test
	public void sellerChangesTheWaybillOfAShippedOrder() {
		String token = login(shop).getString("token");
		// The order is first shipped through the server, so the detail screen offers the waybill
		// change.
		shop.call("shipMent", "token", token, "merchant_id", "100", "order_sn", "20240310100001", "logistics_company_id", "1",
				"logistics_order", "SF1234567890");
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class, order("20240310100001", 1));
		click(detail, R.id.update_sendexpress);
		SendExpressActivity send = next(shop, detail, SendExpressActivity.class);
		type(send, R.id.expressid_ET, "SF5550001");
		click(send, R.id.commit);
		shop.idle();
		// Committing the new number replaces logistics_order on order 9801.
		assertEquals("SF5550001", get(shop, "orders", "9801").getString("logistics_order"));
	}

	@Test
	public void aChangedWaybillIsConfirmedBeforeTheScreenCloses() {
		String token = login(shop).getString("token");
		shop.call("shipMent", "token", token, "merchant_id", "100", "order_sn", "20240310100001", "logistics_company_id", "1",
				"logistics_order", "SF1234567890");
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class, order("20240310100001", 1));
		click(detail, R.id.update_sendexpress);
		SendExpressActivity send = next(shop, detail, SendExpressActivity.class);
		type(send, R.id.expressid_ET, "SF5550001");
		click(send, R.id.commit);
		shop.idle();
		assertEquals("物流信息已修改", alert());
		// The screen stays open until the changed-waybill alert is confirmed, and only then sets
		// result 251.
		assertTrue(!send.isFinishing());
		confirmAlert(shop);
		assertEquals(251, shadowOf(send).getResultCode());
	}

	@Test
	public void sellerCancelsOnlyAnUnpaidOrder() {
		login(shop);
		OrderGoodsDetailActivity paid = open(shop, OrderGoodsDetailActivity.class, order("20240310100001", 1));
		// cancelOrder is called directly on the seller's paid order and the server refuses; the
		// buyer's unpaid 9807 then cancels to status 4.
		paid.cancelOrder();
		shop.idle();
		assertEquals("只有待付款的订单可以取消", alert());
		OrderGoodsDetailActivity unpaid = open(shop, OrderGoodsDetailActivity.class, order("20240316100007", 3));
		click(unpaid, R.id.tv_buyer_cancel);
		shop.idle();
		assertEquals("取消成功", alert());
		assertEquals("4", get(shop, "orders", "9807").getString("status"));
	}

	@Test
	public void buyerPaysButThePaymentStandInLeavesItUnpaid() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class, order("20240316100007", 3));
		click(detail, R.id.tv_buyer_pay);
		OrderConfirmActivity pay = next(shop, detail, OrderConfirmActivity.class);
		// The payment screen shows order 9807's amount of 98.00.
		assertEquals("￥98.00", text(pay, R.id.tv_order_amount));
		click(pay, R.id.bt_order_pay);
		// Paying leaves order 9807 at status 0 and shows the still-unpaid alert.
		assertEquals("支付未完成，订单仍待付款", alert());
		assertEquals("0", get(shop, "orders", "9807").getString("status"));

		click(pay, R.id.right_RL);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // the QR item
		org.junit.Assert.assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image_view));
	}

	@Test
	public void theSellerPurchasesAPaidAgencyOrder() {
		// This test logs in as a different seeded merchant instead of using login(shop), and
		// stores only the token and merchant_id.
		JSONObject seller = shop.call("Login", "mobile", "13900139001", "password", "123456").getJSONObject("data");
		MyApp.getInstance().getMustElement().edit().putString("token", seller.getString("token"))
				.putString("merchant_id", seller.getString("merchant_id")).commit();
		CMorderGoodDetailActivity card = open(shop, CMorderGoodDetailActivity.class,
				new Intent().putExtra("order_sn", "20240321100012").putExtra("type", "2"));
		assertEquals("待采购", text(card, R.id.order_status));
		assertEquals(android.view.View.VISIBLE, card.findViewById(R.id.caigou_TV).getVisibility());
		click(card, R.id.caigou_TV);
		shop.idle();
		assertEquals("采购完成", alert());
		// Purchasing sets purchased to 1 on order 9812.
		assertEquals("1", get(shop, "orders", "9812").getString("purchased"));
	}

	@Test
	public void aPaidCardOrderShowsTheBuyersMessage() {
		login(shop);
		get(shop, "orders", "9811").put("buyer_message", "周末到店");
		CMorderGoodDetailActivity card = open(shop, CMorderGoodDetailActivity.class,
				new Intent().putExtra("order_sn", "20240320100011").putExtra("type", "2"));
		assertEquals("周末到店", text(card, R.id.buyer_message));
		assertEquals(android.view.View.VISIBLE, card.findViewById(R.id.buyer_message).getVisibility());
	}

	@Test
	public void buyerRemindsTheSellerThenConfirmsReceipt() {
		login(shop);
		OrderGoodsDetailActivity waiting = open(shop, OrderGoodsDetailActivity.class, order("20240314100005", 3));
		// A second reminder is refused with the already-reminded alert.
		click(waiting, R.id.tv_buyer_remind_send);
		shop.idle();
		assertEquals("已提醒卖家发货", alert());
		click(waiting, R.id.tv_buyer_remind_send);
		shop.idle();
		assertEquals("今天已经提醒过了", alert());

		OrderGoodsDetailActivity sent = open(shop, OrderGoodsDetailActivity.class, order("20240313100004", 3));
		click(sent, R.id.tv_buyer_logistics);
		Intent track = started(sent, GoodsWebViewActivity.class);
		// The logistics button starts GoodsWebViewActivity with the tracking number in the
		// Logistics_order extra.
		assertEquals("ZT2000000004", track.getStringExtra("Logistics_order"));
		// confirmReceiving is called directly and sets order 9804 to status 3.
		sent.confirmReceiving();
		shop.idle();
		assertEquals("3", get(shop, "orders", "9804").getString("status"));
	}

	@Test
	public void theDetailShowsOnlyTheButtonsOfTheViewersRoleAndState() {
		login(shop);
		OrderManageActivity manage = open(shop, OrderManageActivity.class);
		// The search finds the order by the buyer's phone number, and the first result opens its
		// detail.
		click(manage, R.id.search_img_RL);
		OrderSearchActivity search = next(shop, manage, OrderSearchActivity.class);
		type(search, R.id.order_ET, "13911110003");
		click(search, R.id.search_TV);
		shop.idle();
		row(search, R.id.listview, 0).findViewById(R.id.item_LL).performClick();
		OrderGoodsDetailActivity sold = next(shop, search, OrderGoodsDetailActivity.class);
		assertEquals("已发货", text(sold, R.id.order_status));
		// Seen by the seller, a shipped order shows only the logistics button.
		assertEquals("[查看物流]", buttons(sold));

		click(manage, R.id.tv_order_manage_buyerorder);
		// The buyer-orders tab starts a new OrderManageActivity, and the old one is destroyed
		// before the new one opens.
		Intent mine = started(manage, OrderManageActivity.class);
		destroy(manage);
		OrderManageActivity bought = open(shop, OrderManageActivity.class, mine);
		// Row 2 of the buyer's orders is the unpaid order 9807, checked by its number before it is
		// tapped.
		assertEquals("订单号：20240316100007", text(row(bought, R.id.order_listview, 2), R.id.orderm_num));
		row(bought, R.id.order_listview, 2).findViewById(R.id.item_LL).performClick();
		OrderGoodsDetailActivity unpaid = next(shop, bought, OrderGoodsDetailActivity.class);
		assertEquals("待付款", text(unpaid, R.id.order_status));
		assertEquals("[修改收货信息, 取消, 付款]", buttons(unpaid));
	}

	@Test
	public void tappingTheSellersBareNumberCopiesIt() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class, order("20240316100007", 3));
		String number = text(detail, R.id.contactinfo);
		// The contact shown must be digits only, and tapping it must copy exactly that text.
		assertTrue(number.matches("[0-9]+"));
		click(detail, R.id.contactinfo);
		assertEquals("复制成功", alert());
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aReceivedOrderNoLongerOffersReceiptWhenShownAgain() {
		login(shop);
		Intent intent = order("20240313100004", 3).setClass(org.robolectric.RuntimeEnvironment.getApplication(), OrderGoodsDetailActivity.class);
		// The controller is built here instead of through open, so the test can pause and resume
		// this same screen.
		ActivityController<OrderGoodsDetailActivity> c = Robolectric.buildActivity(OrderGoodsDetailActivity.class, intent).setup();
		shop.idle();
		OrderGoodsDetailActivity sent = c.get();
		assertEquals("[查看物流, 确认收货]", buttons(sent));
		click(sent, R.id.tv_buyer_confirm_receiving);
		shop.idle();
		assertEquals("交易完成", alert());
		// Pausing and resuming shows the order again as completed, with only the logistics button
		// left.
		c.pause().resume();
		shop.idle();
		assertEquals("交易成功", text(sent, R.id.order_status));
		assertEquals("[查看物流]", buttons(sent));
	}

	@Test
	public void aGiftIsSharedWithItsOwnPicture() {
		login(shop);
		OrderGoodsDetailActivity gift = open(shop, OrderGoodsDetailActivity.class, order("20240317100008", 3));
		assertEquals("待送出", text(gift, R.id.order_status));
		// The expected picture is read from the server's orderDetail reply at gif_share_info.logo,
		// and the shared image URL must match it.
		String logo = shop.call("orderDetail", "token", MyApp.getInstance().getToken(), "merchant_id", "100", "order_sn", "20240317100008")
				.getJSONObject("data").getJSONObject("gif_share_info").getString("logo");
		click(gift, R.id.tv_buyer_notice_gift);
		assertEquals(logo, share(0).getImageUrl());
	}

	@Test
	public void thePaymentScreenShowsTheWholeAddress() {
		login(shop);
		OrderConfirmActivity pay = open(shop, OrderConfirmActivity.class, order("20240316100007", 3));
		// The consignee text must end with a newline followed by the full address, province and
		// city included.
		assertTrue(text(pay, R.id.tv_order_consignee), text(pay, R.id.tv_order_consignee).endsWith("\n上海市上海市黄浦区南京东路100号"));
	}
}
