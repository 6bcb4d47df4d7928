/*
 * Robolectric tests for the quick buy list. In chat mode, tapping a product and confirming must
 * return that product to the caller. With a supplier id, the list must show only that supplier's
 * goods.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick buy: the suppliers' goods by brand; in a chat, picking one to send. */
@RunWith(RobolectricTestRunner.class)
public class QuickBuyTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void picksAProductToSendInAChat() {
		login(shop);
		// These chat extras put the screen into pick-to-send mode. The target id must come back
		// unchanged in the result.
		Intent chat = new Intent().putExtra("is_imProduct", true).putExtra("getTargetId", "200")
				.putExtra("getConversationType", "PRIVATE");
		QuickBuyActivity buy = open(shop, QuickBuyActivity.class, chat);
		String name = text(row(buy, R.id.listview, 0), R.id.description);
		row(buy, R.id.listview, 0).findViewById(R.id.item).performClick();
		// Accepts the send prompt. The screen must then finish with result code 67 and a product
		// bean named like the tapped row.
		confirmAlert(shop);
		assertEquals(67, shadowOf(buy).getResultCode());
		ShopGoodsBean sent = (ShopGoodsBean) shadowOf(buy).getResultIntent().getSerializableExtra("productBean");
		assertEquals(name, sent.getName());
		assertEquals("200", shadowOf(buy).getResultIntent().getStringExtra("getTargetId"));
	}

	@Test
	public void aSuppliersGoodsAreShownWhenOneIsGiven() {
		login(shop);
		QuickBuyActivity buy = open(shop, QuickBuyActivity.class, new Intent().putExtra("supplier_id", "9001"));
		// Finds the shown product by name in the server table and checks that it belongs to the
		// requested supplier.
		assertEquals("9001", table(shop, "product").find("name", text(row(buy, R.id.listview, 0), R.id.description))
				.getString("supplier_id"));
	}
}
