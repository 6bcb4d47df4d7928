/*
 * Drives the screen that manages the shop's featured products through the shared Mine helpers
 * against a local ShopServerRule server. Each test logs in, seeds featured products directly in
 * the server's product table, and opens the management screen. It then adds, removes or drags
 * products and checks both the list rows and the product rows on the server. Dragging is simulated
 * with a long-click followed by hand-built move and up touch events.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.utils.UITools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop's featured products (at most 6): the list, adding, removing, reordering. */
@RunWith(RobolectricTestRunner.class)
public class HandpickTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** Features the products, in this order, as the featured list keeps them. */
	private void feature(String... ids) {
		for (int i = 0; i < ids.length; i++) {
			// The product is edited in place in the server's store, so the screen sees it as
			// featured on its next load.
			JSONObject p = shop.store().table("product").get(ids[i]);
			p.put("is_love", "1");
			// The order is 1-based and follows argument order, so feature("9311", "9312") gives
			// them orders 1 and 2.
			p.put("love_order", i + 1);
		}
	}

	@Test
	public void listsTheFeaturedProductsAndAddsMore() {
		login(shop);
		feature("9311", "9312");
		MyHandpickmangerActivity h = open(shop, MyHandpickmangerActivity.class);
		assertEquals(2, rows(h, R.id.list));
		click(h, R.id.add_select_baby);
		Intent select = started(h, SelectGoodsActivity.class);
		// The selection screen is told how many more products fit: the maximum of 6 minus the 2
		// featured gives 4.
		assertEquals(4, select.getIntExtra("myselectNumber", 0));
		// The selection screen never runs here, so its choice is written to the store before its
		// result is delivered.
		feature("9311", "9312", "9313");
		// Result code 208 with ischange true makes the screen reload, which picks up the third
		// product.
		shadowOf(h).receiveResult(select, 208, new Intent().putExtra("ischange", true));
		shop.idle();
		assertEquals(3, rows(h, R.id.list));
	}

	@Test
	public void removesAFeaturedProductFromItsSwipeMenu() {
		login(shop);
		feature("9311", "9312");
		MyHandpickmangerActivity h = open(shop, MyHandpickmangerActivity.class);
		ListView list = (ListView) h.findViewById(R.id.list);
		// Clicking the first child of this row's second child unfeatures the first product, as the
		// asserts below show.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		shop.idle();
		assertEquals(1, rows(h, R.id.list));
		// The removal is written to the server, which clears the flag to "0" rather than deleting
		// the row.
		assertEquals("0", shop.store().table("product").get("9311").getString("is_love"));
	}

	@Test
	public void aRemovalIsStillReportedAfterAddingNothing() {
		login(shop);
		feature("9311", "9312");
		MyHandpickmangerActivity h = open(shop, MyHandpickmangerActivity.class);
		ListView list = (ListView) h.findViewById(R.id.list);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		shop.idle();
		click(h, R.id.add_select_baby);
		Intent select = started(h, SelectGoodsActivity.class);
		// The selection returns ischange false, yet the earlier removal must still reach the
		// caller.
		shadowOf(h).receiveResult(select, 208, new Intent().putExtra("ischange", false));
		h.onBackPressed();
		assertTrue(shadowOf(h).getResultIntent().getBooleanExtra("ischange", false));
	}

	/** Holds the first featured product and drops it below the second. */
	private void dragFirstBelowSecond(MyHandpickmangerActivity h) {
		ListView list = (ListView) h.findViewById(R.id.list);
		View first = list.getChildAt(0);
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		shop.idle();
		// Touch coordinates are absolute, so the drop point is measured from the list's parent on
		// screen.
		int parentY = UITools.getPos((View) list.getParent()).y;
		int rowH = first.getHeight();
		// With a row height of 40 and parentY 0, y is 0 + 80 + 20 = 100, half a row into the third
		// slot and past the second row.
		float y = parentY + 2 * rowH + rowH / 2f;
		// The move and up events share down time 0, with event times 10 and 20 and x fixed at 10.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void doneSendsTheOrderOnlyAfterADrag() {
		login(shop);
		feature("9311", "9312");
		MyHandpickmangerActivity h = open(shop, MyHandpickmangerActivity.class);
		click(h, R.id.right_RL);
		shop.idle();
		// Pressing done without a drag finishes the screen with code 201 and reports no change.
		assertEquals(201, shadowOf(h).getResultCode());
		assertFalse(shadowOf(h).getResultIntent().getBooleanExtra("ischange", true));

		// The first screen has finished, so a fresh one is opened for the drag.
		h = open(shop, MyHandpickmangerActivity.class);
		dragFirstBelowSecond(h);
		click(h, R.id.right_RL);
		shop.idle();
		assertTrue(shadowOf(h).getResultIntent().getBooleanExtra("ischange", false));
		// A smaller love_order now belongs to 9312, so the drag was saved with 9312 ahead of 9311.
		assertTrue(shop.store().table("product").get("9312").getIntValue("love_order")
				< shop.store().table("product").get("9311").getIntValue("love_order"));
	}

	@Test
	public void doneShowsWhyTheServerRefusedTheOrder() {
		login(shop);
		feature("9311", "9312");
		MyHandpickmangerActivity h = open(shop, MyHandpickmangerActivity.class);
		dragFirstBelowSecond(h);
		// Deleting a product after the drag makes the server refuse the new order when done is
		// pressed.
		shop.store().table("product").remove("9312");
		click(h, R.id.right_RL);
		shop.idle();
		assertEquals("商品不存在", alert());
		// On the refusal, the server's message is shown and the screen stays open.
		assertFalse(h.isFinishing());
	}
}
