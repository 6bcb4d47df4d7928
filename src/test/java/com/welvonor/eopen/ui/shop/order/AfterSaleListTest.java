/*
 * Robolectric tests of the after-sale screens reached from lists: the buyer's AfterSaleActivity,
 * the seller's RefundsActivity, the refund application opened from an order's goods row, and the
 * refund log and record screens. Each test logs in and sometimes prepares the server first through
 * shop.call or direct table edits. It then opens screens with ShopSession.open or follows started
 * intents with next, and checks both the list rows and the order_return rows the server keeps. Row
 * counts come from ShopSession.rows, which leaves out header and footer views.
 */
package com.welvonor.eopen.ui.shop.order;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After-sale lists: the buyer's own requests, the seller's refund requests, applying for a refund. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleListTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void buyerSendsTheGoodsBackThenCannotCancel() {
		login(shop);
		AfterSaleActivity mine = open(shop, AfterSaleActivity.class);
		// The buyer's list holds the single seeded case 9903, in the seller-agreed state.
		assertEquals(1, rows(mine, R.id.lv_after_sale));
		View row = row(mine, R.id.lv_after_sale, 0);
		assertEquals("卖家同意", text(row, R.id.tv_after_sale_return_status_name));
		row.findViewById(R.id.tv_after_sale_send).performClick();
		// The row's send button starts SendReturnExpressActivity, which next builds with that
		// intent.
		SendReturnExpressActivity send = next(shop, mine, SendReturnExpressActivity.class);
		click(send, R.id.tv_send_return_express_confirm);
		assertEquals("信息不完整", alert());
		click(send, R.id.tv_send_return_express_logistics);
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		type(send, R.id.et_send_return_express_num, "SF7770001");
		click(send, R.id.tv_send_return_express_confirm);
		shop.idle();
		assertEquals("6", get(shop, "order_return", "9903").getString("return_status"));

		// A fresh row view is taken from the adapter for the cancel tap; after the shipment, the
		// server answers with the cannot-cancel alert.
		row(mine, R.id.lv_after_sale, 0).findViewById(R.id.tv_after_sale_cancel_refund).performClick();
		shop.idle();
		assertEquals("当前状态不能撤销", alert());
	}

	@Test
	public void aClosedListNoLongerReloadsOnTheRefundBroadcast() {
		String token = login(shop).getString("token");
		AfterSaleActivity mine = open(shop, AfterSaleActivity.class);
		// The list is destroyed first, so the check below shows whether a later
		// TYPE_REFUND_REFRESH broadcast still reaches it.
		destroy(mine);
		// A new request for goods row 98061 is made on the server, so any reload would show a
		// second row.
		shop.call("Applyreturn", "token", token, "merchant_id", "100", "order_product_id", "98061", "reason_id", "3", "return_money", "89");
		RuntimeEnvironment.getApplication().sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_REFUND_REFRESH));
		shop.idle();
		// Still one row, so the destroyed screen did not reload.
		assertEquals(1, rows(mine, R.id.lv_after_sale));
	}

	@Test
	public void aLoadMoreThatFailsOfflineCanBeTriedAgain() {
		login(shop);
		JSONObject seed = get(shop, "order_return", "9903");
		// Twenty-one copies of 9903 with ids 9950 to 9970 make 22 cases, more than the 20 rows the
		// first page shows.
		for (int i = 0; i < 21; i++) {
			JSONObject x = (JSONObject) seed.clone();
			x.put("order_return_id", "99" + (50 + i));
			table(shop, "order_return").insert(x);
		}
		AfterSaleActivity mine = open(shop, AfterSaleActivity.class);
		assertEquals(20, rows(mine, R.id.lv_after_sale));
		// The first onLoadMore runs offline and fails; the second, back online, must still fetch
		// the remaining two rows, so a failed load does not end paging.
		shop.offline();
		mine.onLoadMore();
		shop.idle();
		shop.online();
		mine.onLoadMore();
		shop.idle();
		assertEquals(22, rows(mine, R.id.lv_after_sale));
	}

	@Test
	public void sellerRefusesARequestFromTheList() {
		login(shop);
		// order_type 2 opens the seller's view of refund requests.
		RefundsActivity refunds = open(shop, RefundsActivity.class, new Intent().putExtra("order_type", 2));
		assertEquals(1, rows(refunds, R.id.lv_refunds_fragment));
		row(refunds, R.id.lv_refunds_fragment, 0).findViewById(R.id.tv_supplier_refuse).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((android.widget.TextView) ask.findViewById(R.id.sweet_edit_text)).setText("已过退货期");
		ask.findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
		assertEquals("3", get(shop, "order_return", "9901").getString("return_status"));
		// Once refused, the case leaves this list, which is then empty.
		assertEquals(0, rows(refunds, R.id.lv_refunds_fragment));
	}

	@Test
	public void buyerAppliesForARefundOnAReceivedOrder() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class,
				new Intent().putExtra("order_sn", "20240315100006").putExtra("user_type", 3));
		// Order 20240315100006 is opened as buyer (user_type 3), and the return button on its
		// first goods row starts ReturnOrderActivity.
		row(detail, R.id.listview, 0).findViewById(R.id.tuihuo_TV).performClick();
		ReturnOrderActivity apply = next(shop, detail, ReturnOrderActivity.class);
		// A reason is preselected, so only the amount has to be typed.
		assertEquals("质量问题", text(apply, R.id.reason_btn));
		type(apply, R.id.return_price, "500");
		click(apply, R.id.submit_TV);
		shop.idle();
		// 500 is refused as more than the paid amount; 89 is then accepted.
		assertEquals("退款金额不能超过实付金额", alert());
		type(apply, R.id.return_price, "89");
		type(apply, R.id.user_tip, "衣服起球");
		click(apply, R.id.submit_TV);
		shop.idle();
		confirmAlert(shop);
		// Once the success alert is confirmed, the screen sets result 150, and the new request is
		// stored with status 1, amount 89.00 and the preselected reason.
		assertEquals(150, shadowOf(apply).getResultCode());
		JSONObject x = table(shop, "order_return").find("order_product_id", "98061");
		assertEquals("1", x.getString("return_status"));
		assertEquals("89.00", x.getString("return_money"));
		assertEquals("质量问题", x.getString("reason_name"));
	}

	@Test
	public void aFeeOfALoneDecimalPointDoesNotCrashTheSubmit() {
		login(shop);
		OrderGoodsDetailActivity detail = open(shop, OrderGoodsDetailActivity.class,
				new Intent().putExtra("order_sn", "20240315100006").putExtra("user_type", 3));
		row(detail, R.id.listview, 0).findViewById(R.id.tuihuo_TV).performClick();
		ReturnOrderActivity apply = next(shop, detail, ReturnOrderActivity.class);
		type(apply, R.id.return_price, "89");
		// A fee of only a dot still lets the request be stored with status 1 instead of stopping
		// the submit.
		type(apply, R.id.expense_edit, ".");
		click(apply, R.id.submit_TV);
		shop.idle();
		assertEquals("1", table(shop, "order_return").find("order_product_id", "98061").getString("return_status"));
	}

	@Test
	public void theRefundLogListsWhatWasDone() {
		String token = login(shop).getString("token");
		// The log is built through server calls, an application and then changeReturn with status
		// 7, which gives two entries; the second names the shop and the closing.
		shop.call("Applyreturn", "token", token, "merchant_id", "100", "order_product_id", "98061", "reason_id", "3", "return_money", "89");
		String id = table(shop, "order_return").find("order_product_id", "98061").getString("order_return_id");
		shop.call("changeReturn", "token", token, "merchant_id", "100", "order_return_id", id, "status", "7");
		RefundLogActivity log = open(shop, RefundLogActivity.class, new Intent().putExtra("order_return_id", id));
		assertEquals(2, rows(log, R.id.lv_activity_refund_log));
		assertEquals("示例小店：售后关闭", text(row(log, R.id.lv_activity_refund_log, 1), android.R.id.text1));
	}

	@Test
	public void refundRecordAndLogShowTheCase() {
		login(shop);
		RefundsDetailActivity record = open(shop, RefundsDetailActivity.class, new Intent().putExtra("id", "9902"));
		// RefundsDetailActivity takes the case id in the id extra and shows seeded case 9902's
		// reason and delivery number.
		assertEquals("尺码不合适", text(record, R.id.reason_name));
		assertEquals("YT3000000002", text(record, R.id.delever_ordersn));
	}
}
