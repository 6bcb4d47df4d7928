/*
 * Robolectric tests for choosing what a new coupon applies to and which agent levels receive it.
 * AddCouponActivity starts PickRangeActivity, or PickSearchRangeActivity for a keyword search. The
 * test reads the Intent that was started and opens the picker with it, taps rows, and presses the
 * right-hand title button to return. The picker's result is then passed back to AddCouponActivity
 * through receiveResult, so the test walks the whole round trip. The goods picker returns result
 * code 110 and the level picker returns 111. The tests also cover a failed first load and a new
 * keyword replacing the old one.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Picking what a coupon applies to and the agent levels it goes to, from AddCoupon. */
@RunWith(RobolectricTestRunner.class)
public class PickRangeTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** Taps the list's data row i (after its header views). */
	private static void tap(Activity a, int i) {
		ListView l = (ListView) a.findViewById(R.id.listview);
		// Turns a data index into a list position by skipping the header views, because header
		// views take the first positions in a ListView. For example, with one header, tap(a, 2)
		// clicks position 3.
		int p = i + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}

	@Test
	public void picksTheGoodsACouponAppliesTo() {
		login(shop);
		AddCouponActivity add = open(shop, AddCouponActivity.class);
		click(add, R.id.range_RL);
		ListView fields = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Position 1 in the field dialog is the choice that makes AddCoupon start the goods
		// picker.
		fields.performItemClick(fields.getAdapter().getView(1, null, fields), 1, 1);
		Intent pick = started(add, PickRangeActivity.class);
		PickRangeActivity range = open(shop, PickRangeActivity.class, pick);
		assertEquals(3, rows(range, R.id.listview));
		click(range, R.id.right_RL);
		// Confirming before anything is ticked leaves the result as RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(range).getResultCode());
		tap(range, 0);
		tap(range, 2);
		click(range, R.id.right_RL);
		// Ticking the first and third goods and confirming returns code 110, the code AddCoupon
		// handles for goods.
		assertEquals(110, shadowOf(range).getResultCode());
		shadowOf(add).receiveResult(pick, 110, shadowOf(range).getResultIntent());
		// AddCoupon joins the picked names with commas, in list order, and sets the range title
		// from the picker.
		assertEquals("有机绿茶礼盒,高山红茶", text(add, R.id.fill_text));
		assertEquals("指定商品", text(add, R.id.range_title));
	}

	@Test
	public void picksTheLevelsACouponGoesTo() {
		login(shop);
		AddCouponActivity add = open(shop, AddCouponActivity.class);
		click(add, R.id.sendlevel_RL);
		Intent pick = started(add, PickRangeActivity.class);
		PickRangeActivity range = open(shop, PickRangeActivity.class, pick);
		tap(range, 1);
		click(range, R.id.right_RL);
		// Levels come back with code 111, and only the tapped level's name is shown.
		assertEquals(111, shadowOf(range).getResultCode());
		shadowOf(add).receiveResult(pick, 111, shadowOf(range).getResultIntent());
		assertEquals("二级代理", text(add, R.id.level_title));
	}

	@Test
	public void searchesTheGoodsByKeyword() {
		login(shop);
		PickSearchRangeActivity s = open(shop, PickSearchRangeActivity.class,
				new Intent().putExtra("use_field", "2").putExtra("not_found_text", "没有找到商品"));
		EditText search = (EditText) s.findViewById(R.id.search_left_ET);
		shadowOf(s).setCurrentFocus(search);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching with an empty box shows an alert and sends no request, so the test does not
		// idle the server here.
		assertEquals("输入为空", alert());
		search.setText("茶");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search reply is asynchronous, so the list is only counted after the server has gone
		// idle.
		shop.idle();
		assertEquals(2, rows(s, R.id.listview));
		tap(s, 1);
		click(s, R.id.right_RL);
		assertEquals(110, shadowOf(s).getResultCode());
	}

	/** The picker as AddCoupon opens it for 指定商品, with the ids picked before. */
	private static Intent goods(String fieldCheck) {
		// Builds the extras AddCoupon passes for a goods range. field_check holds the ids ticked
		// earlier, and need_search adds the search bar as the list's header.
		return new Intent().putExtra("use_field", "2").putExtra("field_check", fieldCheck)
				.putExtra("not_found_text", "没有找到商品").putExtra("name", "指定商品").putExtra("need_search", "1");
	}

	@Test
	public void aTapOnTheSearchBarOrTheFooterPicksNothing() {
		login(shop);
		PickRangeActivity range = open(shop, PickRangeActivity.class, goods(""));
		ListView l = (ListView) range.findViewById(R.id.listview);
		// Position 0 is the search-bar header and the last position is the load-more footer.
		// Neither tap may tick a row, so confirming afterwards still cancels.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		int footer = l.getAdapter().getCount() - 1;
		l.performItemClick(l.getAdapter().getView(footer, null, l), footer, footer);
		click(range, R.id.right_RL);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(range).getResultCode());
	}

	@Test
	public void theGoodsLoadMoreAfterAFailedLoad() {
		login(shop);
		shop.offline();
		// The first page is requested while the server is offline, so the list opens empty.
		PickRangeActivity range = open(shop, PickRangeActivity.class, goods(""));
		shop.online();
		assertEquals(0, rows(range, R.id.listview));
		// After a failed load, onLoadMore must fetch the page again rather than assume it was
		// loaded; the test then expects the same 3 goods as a normal load.
		range.onLoadMore();
		shop.idle();
		assertEquals(3, rows(range, R.id.listview));
	}

	@Test
	public void onlyTheGoodsPickedBeforeArePickedAgain() {
		login(shop);
		JSONObject set = new JSONObject();
		set.put("id", "63");
		set.put("use_field", "2");
		set.put("name", "紫砂茶具");
		shop.store().table("coupon_field").insert(set);
		// The id "63" is a prefix of the earlier pick "631". Only whole ids may match, so exactly
		// one item, 631, comes back in fields_list.
		PickRangeActivity range = open(shop, PickRangeActivity.class, goods("631"));
		click(range, R.id.right_RL);
		ArrayList<CouponBean> picked = (ArrayList<CouponBean>) shadowOf(range).getResultIntent()
				.getSerializableExtra("fields_list");
		assertEquals(1, picked.size());
		assertEquals("631", picked.get(0).getId());
	}

	@Test
	public void aNewKeywordShowsOnlyItsOwnGoods() {
		login(shop);
		PickSearchRangeActivity s = open(shop, PickSearchRangeActivity.class,
				new Intent().putExtra("use_field", "2").putExtra("not_found_text", "没有找到商品"));
		EditText search = (EditText) s.findViewById(R.id.search_left_ET);
		shadowOf(s).setCurrentFocus(search);
		search.setText("绿茶");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second search starts before the reply to the first arrives. After idling, only the 2
		// results for the second keyword may be listed.
		search.setText("红");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shop.idle();
		assertEquals(2, rows(s, R.id.listview));
	}
}
