/*
 * Checks the group picker for product 9311: the product's current groups arrive ticked, toggling
 * rows changes them, and saving writes group_ids on the server record.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The groups a product belongs to: ticked as they are, changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class BelongClassifyTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void ticksTheProductsGroups() {
		login(shop);
		BelongClassifyActivity belong = open(shop, BelongClassifyActivity.class, new Intent().putExtra("product_id", "9311"));
		assertEquals(2, rows(belong, R.id.listview));
		// Tapping row 0 unticks it; with nothing ticked, saving is refused.
		row(belong, R.id.listview, 0).findViewById(R.id.item).performClick();
		click(belong, R.id.right_RL);
		assertEquals("请选择分组分组", alert());
		row(belong, R.id.listview, 1).findViewById(R.id.item).performClick();
		click(belong, R.id.right_RL);
		shop.idle();
		// Only group 9704, ticked from row 1, remains after the save.
		assertEquals("[\"9704\"]", get(shop, "product", "9311").getJSONArray("group_ids").toJSONString());
	}
}
