/*
 * Robolectric tests of AfterSaleDetailActivity, driven through ShopSession helpers. Each test
 * opens a seeded order_return case as seller (order_type 2) or buyer (3): 9901 is a request
 * awaiting the seller, 9902 has goods sent back, and 9903 awaits the buyer's shipment. The test
 * taps the screen's buttons and dialogs, then checks the alert text and the return_status left in
 * the server's order_return table. aCase builds the launch Intent and status reads the stored
 * value, so assertions check server state and not only the screen.
 */
package com.welvonor.eopen.ui.shop.order;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One after-sale case: the seller agrees (to a return address) or refuses, and refunds; the buyer sends the goods back. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleDetailTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Values for the order_type extra: the side of the case the detail screen is shown to.
	 */
	static final int SELLER = 2, BUYER = 3;

	static Intent aCase(String id, int side) {
		return new Intent().putExtra("order_return_id", id).putExtra("order_type", side);
	}

	/**
	 * Reads the case's return_status, as a string, directly from the server's store.
	 */
	static String status(ShopServerRule shop, String id) {
		return get(shop, "order_return", id).getString("return_status");
	}

	@Test
	public void sellerAgreesOnceAReturnAddressIsChosen() {
		login(shop);
		AfterSaleDetailActivity detail = open(shop, AfterSaleDetailActivity.class, aCase("9901", SELLER));
		// Agreeing before any return address is chosen only raises the address alert.
		click(detail, R.id.tv_buyer_apply_agree);
		assertEquals("请先设置售后收货地址！", alert());

		click(detail, R.id.tv_buyer_apply_modify);
		Intent choose = started(detail, ReturnAddressActivity.class);
		ReturnAddressActivity addresses = open(shop, ReturnAddressActivity.class, choose);
		assertEquals(1, rows(addresses, R.id.lv_return_address));
		row(addresses, R.id.lv_return_address, 0).findViewById(R.id.llyt_lv_return_address_item).performClick();
		assertEquals(222, shadowOf(addresses).getResultCode());
		// The address screen was built separately, so its result intent is passed back to the
		// detail screen by hand with receiveResult.
		shadowOf(detail).receiveResult(choose, 222, shadowOf(addresses).getResultIntent());
		assertEquals("王小店", text(detail, R.id.tv_buyer_apply_address_consignee));

		click(detail, R.id.tv_buyer_apply_agree);
		shop.idle();
		// With the address set, agreeing moves the case to status 5 and stores address 9501 on it.
		assertEquals("5", status(shop, "9901"));
		assertEquals("9501", get(shop, "order_return", "9901").getString("return_address_id"));
	}

	@Test
	public void sellerRefusesWithAReason() {
		login(shop);
		AfterSaleDetailActivity detail = open(shop, AfterSaleDetailActivity.class, aCase("9901", SELLER));
		click(detail, R.id.tv_buyer_apply_refuse);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Confirming with an empty reason gives the reason alert and leaves the status at 1.
		ask.findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
		assertEquals("请填写拒绝理由", alert());
		assertEquals("1", status(shop, "9901"));
		click(detail, R.id.tv_buyer_apply_refuse);
		ask = ShadowDialog.getLatestDialog();
		// The reason is typed into the dialog's own edit text; confirming then sets status 3 and
		// stores the text as change_reason.
		typeIn(ask, R.id.sweet_edit_text, "包带完好，不予退货");
		ask.findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
		assertEquals("3", status(shop, "9901"));
		assertEquals("包带完好，不予退货", get(shop, "order_return", "9901").getString("change_reason"));
	}

	@Test
	public void sellerConfirmsTheGoodsBackAndRefunds() {
		login(shop);
		AfterSaleDetailActivity detail = open(shop, AfterSaleDetailActivity.class, aCase("9902", SELLER));
		click(detail, R.id.tv_buyer_sended_confirm);
		// Confirming in the refund dialog moves case 9902 to status 10.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_refunds_self_confirm).performClick();
		shop.idle();
		assertEquals("10", status(shop, "9902"));
	}

	@Test
	public void aRefundWhoseBalanceCannotBeLoadedIsHeld() {
		login(shop);
		get(shop, "order_return", "9902").put("rebate_status", "1");
		AfterSaleDetailActivity detail = open(shop, AfterSaleDetailActivity.class, aCase("9902", SELLER));
		// The server stops after the case has loaded, so whatever the refund dialog then fetches
		// fails.
		shop.server().stop();
		click(detail, R.id.tv_buyer_sended_confirm);
		Dialog refund = ShadowDialog.getLatestDialog();
		shop.idle();
		// The failure opens a new alert over the refund dialog, and the dialog's confirm button
		// stays disabled.
		assertNotEquals(refund, ShadowDialog.getLatestDialog());
		assertFalse(alert().isEmpty());
		assertFalse(refund.findViewById(R.id.btn_dialog_refunds_self_confirm).isEnabled());
	}

	@Test
	public void buyerSendsTheGoodsBack() {
		login(shop);
		AfterSaleDetailActivity detail = open(shop, AfterSaleDetailActivity.class, aCase("9903", BUYER));
		click(detail, R.id.tv_return_to_seller_submit);
		// Submitting with neither a carrier nor a tracking number is refused.
		assertEquals("信息不完整", alert());
		click(detail, R.id.tv_return_to_seller_logistics);
		// The carrier dialog is confirmed as it opens, and then the tracking number is typed.
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		type(detail, R.id.et_return_to_seller_num, "SF5550001");
		click(detail, R.id.tv_return_to_seller_submit);
		shop.idle();
		// The buyer's shipment moves case 9903 to status 6 and stores the tracking number.
		assertEquals("6", status(shop, "9903"));
		assertEquals("SF5550001", get(shop, "order_return", "9903").getString("logistics_order"));
	}

	/**
	 * Does what ShopSession.type does, but for a view inside a dialog instead of an activity.
	 */
	static void typeIn(Dialog d, int id, String text) {
		((android.widget.TextView) d.findViewById(id)).setText(text);
	}
}
