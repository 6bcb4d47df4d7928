/*
 * Opens a card order's detail screen and reaches its first voucher code through two nested lists:
 * the first goods row, then that row's code list. One code row is checked three ways. Tapping the
 * code copies it, tapping the status opens a web page for booking it, and tapping refund opens
 * ReturnOrderActivity for that order line.
 */
package com.welvonor.eopen.adapter;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;
import com.welvonor.eopen.ui.shop.order.CMorderGoodDetailActivity;
import com.welvonor.eopen.ui.shop.order.ReturnOrderActivity;
import com.welvonor.eopen.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voucher codes of a card order (CMorderGoodDetailActivity > CmAdapter > CodeAdapter). */
@RunWith(RobolectricTestRunner.class)
public class CodeAdapterTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void anUnusedCodeIsCopiedBookedOrRefunded() {
		login(shop);
		// The screen is opened with the OrderMsgActivity flag and the order_sn of the seeded card
		// order.
		CMorderGoodDetailActivity order = open(shop, CMorderGoodDetailActivity.class,
				new Intent().putExtra("OrderMsgActivity", true).putExtra("order_sn", "20240320100011"));
		ListView goods = order.findViewById(R.id.listview);
		ListView codes = goods.getAdapter().getView(0, null, goods).findViewById(R.id.codelistview);
		View code = codes.getAdapter().getView(0, null, codes);
		assertEquals("CM81110001", text(code, R.id.u_code));

		code.findViewById(R.id.u_code).performClick();
		assertEquals("复制成功", FindSession.alert());
		ClipboardManager clip = (ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item must hold the same code the row shows, CM81110001.
		assertEquals("CM81110001", clip.getPrimaryClip().getItemAt(0).getText().toString());

		code.findViewById(R.id.u_status_name).performClick();
		shop.idle();
		// The codeurl extra must end with a booking page named after the code.
		assertTrue(started(order, WebViewActivity.class).getStringExtra("codeurl").endsWith("booking-CM81110001.html"));

		code.findViewById(R.id.u_refund).performClick();
		// The refund screen receives the order line's order_product_id, 98111.
		assertEquals("98111", started(order, ReturnOrderActivity.class).getStringExtra("order_product_id"));
	}
}
