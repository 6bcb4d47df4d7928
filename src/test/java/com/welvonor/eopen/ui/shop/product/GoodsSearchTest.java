/*
 * Robolectric tests for three goods search screens, run against the in-process shop backend that
 * ShopServerRule provides. Each test logs in through ShopSession and opens an activity with the
 * intent extras it reads. It then enters a keyword, either through the keyboard's search action or
 * through the search button. shop.idle() runs before any rows are read so that the server's reply
 * has reached the list. Row counts and texts are compared with the rule's seeded products, and one
 * test inserts extra product rows to force a second page.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching my goods (the last keywords kept), a group's goods, the suppliers' goods to restock. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Sends the keyword through the keyboard path instead of a button, so this helper is only for
	 * screens that listen for the editor's search action.
	 */
	static void search(android.app.Activity a, String word) {
		EditText et = (EditText) a.findViewById(R.id.product_ET);
		et.setText(word);
		// The box must be able to take focus before requestFocus, or the request is ignored.
		et.setFocusableInTouchMode(true); // a tap into the box gives it the focus
		et.requestFocus();
		// Tells the activity's shadow that the box is the current focus, as it would be after a
		// real tap, since Robolectric does not track this by itself.
		org.robolectric.Shadows.shadowOf(a).setCurrentFocus(et);
		// Calls the editor's action listener just as the soft keyboard's search key would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void findsMyGoodsOnSaleAndKeepsTheKeyword() {
		login(shop);
		ProductSearchActivity search = open(shop, ProductSearchActivity.class, new Intent().putExtra("goods_t", 1));
		search(search, "饼干");
		// Runs pending work so the search reply fills the list before the rows are counted.
		shop.idle();
		assertEquals(1, rows(search, R.id.listview));
		assertEquals("手工黄油饼干", text(row(search, R.id.listview, 0), R.id.description));
		// A second, fresh instance must list the earlier keyword first in its history, so the
		// keyword outlives the first activity.
		ProductSearchActivity again = open(shop, ProductSearchActivity.class, new Intent().putExtra("goods_t", 1));
		assertEquals("饼干", text(row(again, R.id.history_listview, 0), R.id.simple_text));
		// An empty keyword on the same keyboard path must be refused with the empty-input alert.
		search(again, "");
		assertEquals("输入为空", alert());
	}

	@Test
	public void findsAGroupsGoods() {
		login(shop);
		// The group_id extra limits the search to that group's goods. The second search for a
		// keyword with no match must leave 0 rows, so new results replace the old ones instead of
		// adding to them.
		ClassifyProductSearchActivity search = open(shop, ClassifyProductSearchActivity.class, new Intent().putExtra("group_id", "9702"));
		type(search, R.id.product_ET, "饼干");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(1, rows(search, R.id.listview));
		type(search, R.id.product_ET, "红茶");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(0, rows(search, R.id.listview));
	}

	@Test
	public void aSearchAgainWhileMoreIsLoadingShowsTheFirstPageOnce() {
		login(shop);
		// Inserts 25 copies (i = 10 to 34) whose names contain the keyword, so the search fills a
		// first page of 20 rows with more left to load.
		for (int i = 10; i < 35; i++) {
			// Cloned so that removing the id changes only the copy and not the stored product.
			// Without an id, each insert is a new row.
			com.alibaba.fastjson.JSONObject copy = (com.alibaba.fastjson.JSONObject) get(shop, "product", "9311").clone();
			copy.remove("product_id");
			copy.put("name", "饼干礼盒" + i);
			table(shop, "product").insert(copy);
		}
		ClassifyProductSearchActivity search = open(shop, ClassifyProductSearchActivity.class, new Intent().putExtra("group_id", "9702"));
		type(search, R.id.product_ET, "饼干");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(20, rows(search, R.id.listview));
		String first = text(row(search, R.id.listview, 0), R.id.description);
		// Starts a next-page load and searches again before it finishes. After idling, the list
		// must still hold exactly one page of 20 rows, led by the same first row.
		search.onLoadMore();
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(20, rows(search, R.id.listview));
		assertEquals(first, text(row(search, R.id.listview, 0), R.id.description));
	}

	@Test
	public void aSoldOutRowReusingARowViewOffersNoQuickAdd() {
		login(shop);
		get(shop, "product", "9314").put("group_ids", new com.alibaba.fastjson.JSONArray(java.util.Arrays.asList("9702")));
		ClassifyProductSearchActivity search = open(shop, ClassifyProductSearchActivity.class, new Intent().putExtra("group_id", "9702"));
		type(search, R.id.product_ET, "饼干");
		click(search, R.id.search_TV);
		shop.idle();
		android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.listview);
		// With a null convertView the adapter builds a fresh row, which is kept for reuse below.
		android.view.View row = list.getAdapter().getView(0, null, list);
		type(search, R.id.product_ET, "碧螺春");
		click(search, R.id.search_TV);
		shop.idle();
		// Passing the earlier row back as convertView makes the adapter rebind a recycled view for
		// the sold-out product.
		row = list.getAdapter().getView(0, row, list);
		assertEquals("库存:0", text(row, R.id.stock));
		// Kept so the test can check that tapping quick add on the sold-out row opens no new
		// dialog.
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		row.findViewById(R.id.quick1).performClick();
		shop.idle();
		assertEquals(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	@Test
	public void addingAGroupsGoodToTheCartOfflineSaysSo() {
		login(shop);
		ClassifyProductSearchActivity search = open(shop, ClassifyProductSearchActivity.class, new Intent().putExtra("group_id", "9702"));
		type(search, R.id.product_ET, "饼干");
		click(search, R.id.search_TV);
		shop.idle();
		// Quick add on the first result opens the style sheet. Its first style is picked before
		// going offline, so only the add-to-cart request meets the dead network.
		row(search, R.id.listview, 0).findViewById(R.id.quick1).performClick();
		shop.idle();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) sheet.findViewById(R.id.style1_FL)).getChildAt(0).performClick();
		shop.offline();
		sheet.findViewById(R.id.commit).performClick();
		shop.idle();
		// The failed request must show the library's network error text.
		assertEquals(com.welvonor.eopen.net.MyNet.NET_ERROR, alert());
	}

	@Test
	public void findsSupplierGoodsToRestock() {
		login(shop);
		QuickBuySearchActivity search = open(shop, QuickBuySearchActivity.class, new Intent().putExtra("supplier_id", "9001"));
		// A search with an empty box must alert at once, before any keyword is typed.
		click(search, R.id.search_TV);
		assertEquals("输入为空", alert());
		type(search, R.id.order_ET, "龙井");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(1, rows(search, R.id.listview));
		assertEquals("西湖龙井 100g", text(row(search, R.id.listview, 0), R.id.description));
	}

	@Test
	public void anotherTabLeavesNoRowsOfTheLastOne() {
		login(shop);
		ProductSearchActivity search = open(shop, ProductSearchActivity.class, new Intent().putExtra("goods_t", 1));
		search(search, "饼干");
		shop.idle();
		assertEquals(1, rows(search, R.id.listview));
		// On this screen the search_TV view opens a popup of tabs instead of searching.
		click(search, R.id.search_TV);
		org.robolectric.Shadows.shadowOf(search.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.warehouse).performClick();
		// Choosing the warehouse tab relabels the view and must clear the rows the previous tab
		// showed.
		assertEquals("仓库", text(search, R.id.search_TV));
		assertEquals(0, rows(search, R.id.listview));
	}
}
