/*
 * Robolectric tests put supplier 9001's goods on sale from PickGoodsActivty, one row at a time or
 * all ticked at once. Each product's status is read from the ShopServerRule store, looked up by
 * the row's description name. page() idles, takes the activity's first fragment and idles again
 * before reading its list.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.PickGoodsActivty;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Putting a supplier's goods of one brand on sale (PickGoodsActivty from a supplier row), one or all ticked. */
@RunWith(RobolectricTestRunner.class)
public class PickGoodsFragmentTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private ListView page(PickGoodsActivty a) {
		shop.idle();
		Fragment f = a.getSupportFragmentManager().getFragments().get(0);
		shop.idle();
		return f.getView().findViewById(R.id.listview);
	}

	private String status(View row) {
		return shop.store().table("product", "product_id").find("name", text(row, R.id.description)).getString("status");
	}

	@Test
	public void aWarehouseGoodGoesOnSaleAlone() {
		login(shop);
		PickGoodsActivty a = open(shop, PickGoodsActivty.class,
				new Intent().putExtra("supplier_id", "9001").putExtra("supplier_name", "绿源茶业").putExtra("is_agent", true));
		ListView list = page(a);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.up).performClick();
		shop.idle();
		assertEquals("1", status(row));
		assertEquals("上架成功", FindSession.alert());
	}

	@Test
	public void tickedGoodsGoOnSaleTogether() {
		login(shop);
		PickGoodsActivty a = open(shop, PickGoodsActivty.class,
				new Intent().putExtra("supplier_id", "9001").putExtra("supplier_name", "绿源茶业").putExtra("is_agent", true));
		ListView list = page(a);
		java.util.List<View> rows = new java.util.ArrayList<>();
		// Footer views are left out so only goods rows are collected, and they are built before
		// any status changes.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		assertEquals(false, rows.isEmpty());
		// The test expects right_text to bring up all_check and all_up on the first fragment's
		// view.
		a.findViewById(R.id.right_text).performClick();
		View all = a.getSupportFragmentManager().getFragments().get(0).getView();
		all.findViewById(R.id.all_check).performClick();
		all.findViewById(R.id.all_up).performClick();
		shop.idle();
		for (View row : rows) {
			assertEquals("1", status(row));
		}
	}

	@Test
	public void selectAllSelectsAgainAfterTheTickedGoodsWentOnSale() {
		login(shop);
		PickGoodsActivty a = open(shop, PickGoodsActivty.class,
				new Intent().putExtra("supplier_id", "9001").putExtra("supplier_name", "绿源茶业").putExtra("is_agent", true));
		page(a);
		a.findViewById(R.id.right_text).performClick();
		View all = a.getSupportFragmentManager().getFragments().get(0).getView();
		all.findViewById(R.id.all_check).performClick();
		all.findViewById(R.id.all_up).performClick();
		shop.idle();
		// After all_up, a second all_check click must leave the box selected again.
		all.findViewById(R.id.all_check).performClick();
		assertEquals(true, all.findViewById(R.id.all_check).isSelected());
	}
}
