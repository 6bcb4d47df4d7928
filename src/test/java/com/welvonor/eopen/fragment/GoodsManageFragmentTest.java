/*
 * Robolectric tests drive the goods management screen against a ShopServerRule store. Each test
 * logs in, opens GoodsManageActivity and clicks rows, tabs or sheets. It then checks the intent
 * extras of the next activity or the rule's product table. The goods helper finds the list page in
 * one of two ways: as the center frame's first child fragment, or, when that frame has no
 * children, by the first pager tab's tag. Row lookups start at getHeaderViewsCount() to skip the
 * list header. shop.idle() sits between each click that reaches the server and the check that
 * reads its result.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.GoodsManageActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.shop.product.ClassifyGoodsActivity;
import com.welvonor.eopen.ui.shop.product.FillClassifyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The goods admin of the fragments (GoodsManageActivity > GoodsManagerCenterFragment > GoodsManageFragment). */
@RunWith(RobolectricTestRunner.class)
public class GoodsManageFragmentTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own rule and
	 * store.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private ListView goods(GoodsManageActivity a) {
		shop.idle();
		Fragment center = a.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		// When the center fragment holds no child fragments, this falls back to the activity's own
		// fragment manager. It looks the page up by "android:switcher:<pager id>:0", the tag
		// FragmentPagerAdapter gives its first page.
		Fragment page = center.getChildFragmentManager().getFragments().isEmpty()
				? a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":0")
				: center.getChildFragmentManager().getFragments().get(0);
		shop.idle();
		return page.getView().findViewById(R.id.listview);
	}

	@Test
	public void anAgentGoodIsRemovedFromItsMoreSheet() {
		login(shop);
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		ListView list = goods(a);
		// Position getHeaderViewsCount() is the first goods row. Its description text is then the
		// key for the store lookup by name.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		String name = text(row, R.id.description);
		String id = shop.store().table("product", "product_id").find("name", name).getString("product_id");
		row.findViewById(R.id.story1).performClick();
		assertEquals(id, started(a, GoodsStoryActivity.class).getStringExtra("product_id"));

		row.findViewById(R.id.more1).performClick();
		FindSession.sheet("删除"); // a supplier's good sold as agent: 删除 (Delproduct); own goods show 下架
		shop.idle();
		assertNull(shop.store().table("product", "product_id").get(id));
	}

	@Test
	public void theCategoriesTabAddsOrOpensACategory() {
		login(shop);
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		shop.idle();
		a.findViewById(R.id.classify_tab).performClick();
		shop.idle();
		Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":1");
		shop.idle();
		page.getView().findViewById(R.id.btn_classfyManager_add).performClick();
		assertEquals(true, started(a, FillClassifyActivity.class).getBooleanExtra("is_create", false));
		ListView groups = page.getView().findViewById(R.id.lv_classifyManager);
		View first = groups.getAdapter().getView(0, null, groups);
		first.findViewById(R.id.item).performClick();
		assertEquals(text(first, R.id.tv_group_name), started(a, ClassifyGoodsActivity.class).getStringExtra("group_name"));
	}

	@Test
	public void theFilterMenuListsSuppliersAndFiltersTheGoods() {
		login(shop);
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		ListView list = goods(a);
		// Position 0 is the list header that holds the filter control, not a goods row.
		View header = list.getAdapter().getView(0, null, list);
		header.findViewById(R.id.filter_LL).performClick();
		shop.idle();
		ListView suppliers = a.getSupportFragmentManager().findFragmentById(R.id.right_frame).getView().findViewById(R.id.listview);
		// Every supplier row is scanned and only the one titled 示例小店 is clicked. If none matches,
		// nothing is clicked and the check below reads the unfiltered list.
		for (int i = 0; i < suppliers.getAdapter().getCount(); i++) {
			View s = suppliers.getAdapter().getView(i, null, suppliers);
			if ("示例小店".equals(text(s, R.id.supplier_text))) { // my own goods
				s.findViewById(R.id.item).performClick();
			}
		}
		shop.idle();
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		String supplier = shop.store().table("product", "product_id").find("name", text(row, R.id.description)).getString("supplier_id");
		// Own goods carry no supplier_id, so both null and empty pass.
		assertTrue(supplier == null || supplier.isEmpty());
	}

	@Test
	public void aQuickRestockGoesThroughTheSpecSheetToCheckout() {
		login(shop);
		// order_map is static on MyApp and outlives a single test, so it is emptied first.
		// Otherwise items left from earlier tests could push the size check below past 1.
		com.welvonor.eopen.app.MyApp.order_map.clear();
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		ListView list = goods(a);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.quick1).performClick();
		shop.idle();
		// The spec sheet is the latest dialog. Clicking the first child of style1_FL picks the
		// first spec before commit.
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) sheet.findViewById(R.id.style1_FL)).getChildAt(0).performClick();
		sheet.findViewById(R.id.commit).performClick();
		assertEquals("是否继续购买", FindSession.alert());
		FindSession.confirm();
		// The extra is read as a Map and must hold exactly the one good chosen here.
		assertEquals(1, ((java.util.Map<?, ?>) started(a, com.welvonor.eopen.QuickActivity.class)
				.getSerializableExtra("quickGoodsBean_down")).size());
	}

	@Test
	public void anEmptyWarehouseTabShowsNoGoods() {
		login(shop);
		// This removes every status "0" product of merchant 100 before the activity opens, so the
		// wait_tab1 tab has nothing to list.
		shop.store().table("product", "product_id").removeIf(p -> "100".equals(p.getString("merchant_id")) && "0".equals(p.getString("status")));
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		ListView list = goods(a);
		// The HeaderViewListAdapter count includes header and footer views, so the wrapped adapter
		// is read to count goods rows only. The same object is read again after the tab switch.
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(rows.getCount() > 0); // the goods on sale
		list.getAdapter().getView(0, null, list).findViewById(R.id.wait_tab1).performClick();
		shop.idle();
		assertEquals(0, rows.getCount());
		// After the empty reply, no dialog may be left showing.
		assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSoldOutRowReusingARowViewOffersNoQuickAdd() {
		login(shop);
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		ListView list = goods(a);
		// This view is kept and handed back as the convertView below.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list); // a good on sale
		list.getAdapter().getView(0, null, list).findViewById(R.id.out_tab1).performClick();
		shop.idle();
		// Reusing the on-sale row's view checks that binding a sold-out good overwrites it. Stock
		// must read 库存:0, and the quick1 button must open nothing.
		row = list.getAdapter().getView(list.getHeaderViewsCount(), row, list); // a sold-out good
		assertEquals("库存:0", text(row, R.id.stock));
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		row.findViewById(R.id.quick1).performClick();
		shop.idle();
		// The latest dialog is still the one captured before the click, which shows the click
		// opened no new dialog.
		assertEquals(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	@Test
	public void leavingWhileABulkTakeDownIsPendingIsSafe() {
		login(shop);
		GoodsManageActivity a = open(shop, GoodsManageActivity.class);
		ListView list = goods(a);
		String name = text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.description);
		// The list's grandparent is the page view that holds the bulk buttons second_bt, all_check
		// and all_down.
		View page = (View) list.getParent().getParent();
		page.findViewById(R.id.second_bt).performClick();
		page.findViewById(R.id.all_check).performClick();
		page.findViewById(R.id.all_down).performClick();
		// The activity is finished and destroyed before idle, so the take-down reply arrives after
		// the screen is gone. The store must still show the good with status "0".
		a.finish();
		destroy(a);
		shop.idle();
		assertEquals("0", shop.store().table("product", "product_id").find("name", name).getString("status"));
	}
}
