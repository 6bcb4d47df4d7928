/*
 * Drives FlagShipActivity under Robolectric against the shop server that ShopServerRule provides.
 * open() logs in, starts the activity with a merchant, a supplier and is_flag in its Intent, and
 * idles the server before returning so the tests read a loaded screen. One test checks the goods
 * list and both tab labels; the other enters edit mode and presses back.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A supplier's flagship store as MarketMainActivity opens it: its goods on sale and the counts of its tabs. */
@RunWith(RobolectricTestRunner.class)
public class FlagShipActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private FlagShipActivity open() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("flag_merchant_id", "100").putExtra("flag_supplier_id", "9001")
				.putExtra("flag_supplier_name", "绿源茶业").putExtra("is_flag", true);
		FlagShipActivity flag = Robolectric.buildActivity(FlagShipActivity.class, intent).setup().get();
		// Runs after setup so the load requests started at creation are answered before any
		// assertion reads the list or the tabs.
		shop.idle();
		return flag;
	}

	@Test
	public void opensWithTheGoodsOnSaleAndTheCounts() {
		FlagShipActivity flag = open();
		ListView list = flag.findViewById(R.id.listview);
		// Counts only data rows: the adapter count includes any header and footer views, so both
		// are subtracted.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("在售(2)", ((TextView) flag.findViewById(R.id.on_tab)).getText().toString());
		assertEquals("仓库(1)", ((TextView) flag.findViewById(R.id.out_tab)).getText().toString());
	}

	@Test
	public void backInEditModeLeavesEditModeAndKeepsTheStoreOpen() {
		FlagShipActivity flag = open();
		// right_text switches to edit mode and shows bootom_LL; the back press must hide that bar
		// first, not finish the activity.
		flag.findViewById(R.id.right_text).performClick();
		assertEquals(View.VISIBLE, flag.findViewById(R.id.bootom_LL).getVisibility());
		flag.onBackPressed();
		assertEquals(View.GONE, flag.findViewById(R.id.bootom_LL).getVisibility());
		assertFalse(flag.isFinishing());
	}
}
