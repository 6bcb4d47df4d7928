/*
 * Covers goods groups under Robolectric against the ShopServerRule server. One chain opens the
 * group list, a group's sub-groups and a sub-group's goods, passing picker results back with
 * receiveResult. Another reaches the group editor, where the test measures and lays out the list
 * itself so its rows exist as child views. Results are checked on the server's product_group and
 * product tables.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goods groups: creating a group with its first sub-group, the sub-groups and their goods, pinning and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void createsAGroupWithItsFirstSubGroup() {
		login(shop);
		ClassifyMainManageActivity groups = open(shop, ClassifyMainManageActivity.class);
		assertEquals(2, rows(groups, R.id.lv_classifyManager));
		click(groups, R.id.btn_classfyManager_add);
		Intent add = started(groups, FillClassifyActivity.class);
		// The form is opened from the intent the add button fired, so it gets the same creation
		// extras.
		FillClassifyActivity fill = open(shop, FillClassifyActivity.class, add);
		type(fill, R.id.groupMainName_ET, "礼盒");
		click(fill, R.id.right_RL);
		// A main name alone is refused; a group is created together with its first sub-group.
		assertEquals("名称不能为空", alert());
		type(fill, R.id.groupMoreName_ET, "中秋");
		click(fill, R.id.right_RL);
		shop.idle();
		// Clears the success alert before the result is passed back.
		confirmAlert(shop);
		JSONObject sub = table(shop, "product_group").find("group_name", "中秋");
		// The new sub-group's parent_id points to the new main group named 礼盒.
		assertEquals("礼盒", get(shop, "product_group", sub.getString("parent_id")).getString("group_name"));
		// Feeds the form's result back to the list with code 111, which makes the list reload and
		// show three groups.
		shadowOf(groups).receiveResult(add, 111, shadowOf(fill).getResultIntent());
		shop.idle();
		assertEquals(3, rows(groups, R.id.lv_classifyManager));
	}

	@Test
	public void aClearedSubNameLeavesThePreviewOnTheWholeGroup() {
		login(shop);
		FillClassifyActivity fill = open(shop, FillClassifyActivity.class, new Intent().putExtra("is_create", true).putExtra("is_main", true));
		type(fill, R.id.groupMainName_ET, "礼盒");
		type(fill, R.id.groupMoreName_ET, "中秋");
		type(fill, R.id.groupMoreName_ET, "");
		type(fill, R.id.groupMainName_ET, "茶礼");
		// With the sub-group name cleared, the preview pairs the main name with "全部".
		assertEquals("茶礼-全部", text(fill, R.id.tv_group_name));
	}

	@Test
	public void aSubGroupListsItsGoodsAndTakesPickedOnes() {
		login(shop);
		ClassifyMainManageActivity groups = open(shop, ClassifyMainManageActivity.class);
		assertEquals("热销", text(row(groups, R.id.lv_classifyManager, 0), R.id.tv_group_name));
		row(groups, R.id.lv_classifyManager, 0).findViewById(R.id.item).performClick();
		ClassifyMoreManageActivity subs = next(shop, groups, ClassifyMoreManageActivity.class);
		assertEquals("本周推荐", text(row(subs, R.id.lv_classifyManager, 0), R.id.tv_group_name));
		row(subs, R.id.lv_classifyManager, 0).findViewById(R.id.item).performClick();
		ClassifyGoodsActivity goods = next(shop, subs, ClassifyGoodsActivity.class);
		assertEquals(1, rows(goods, R.id.listview));

		click(goods, R.id.second_bt);
		Intent pick = started(goods, SelectGoodsActivity.class);
		// Returns a picked product id with code 111; the screen adds it to sub-group 9702 and
		// reloads, giving two rows.
		shadowOf(goods).receiveResult(pick, 111, new Intent().putExtra("product_ids", "9312").putExtra("product_num", 1));
		shop.idle();
		JSONArray in = get(shop, "product", "9312").getJSONArray("group_ids");
		assertTrue(in.contains("9702"));
		assertEquals(2, rows(goods, R.id.listview));
	}

	@Test
	public void pinsAndDeletesGroups() {
		login(shop);
		ClassifyMainManageActivity groups = open(shop, ClassifyMainManageActivity.class);
		click(groups, R.id.btn_classfyManager_management);
		EditClassifyManagerActivity manage = next(shop, groups, EditClassifyManagerActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.lv_classifyManager);
		// A ListView only makes child views after layout, so it is measured and laid out at a
		// fixed 480 by 800 size.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		ViewGroup second = (ViewGroup) list.getChildAt(1);
		((ViewGroup) second.getChildAt(1)).getChildAt(0).performClick();
		shop.idle();
		// Pinning stores a positive top value on group 9703.
		assertTrue(get(shop, "product_group", "9703").getLongValue("top") > 0);
		// Laying out again picks up the reordered list after the pin before the second row is read
		// again.
		list.layout(0, 0, 480, 800);
		second = (ViewGroup) list.getChildAt(1);
		((ViewGroup) second.getChildAt(1)).getChildAt(1).performClick();
		shop.idle();
		assertNull(get(shop, "product_group", "9701"));
		// Deleting group 9701 also removes its sub-group 9702.
		assertNull(get(shop, "product_group", "9702"));
	}

	@Test
	public void tappingTheFooterOfTheGroupEditorOpensNothing() {
		login(shop);
		ClassifyMainManageActivity groups = open(shop, ClassifyMainManageActivity.class);
		click(groups, R.id.btn_classfyManager_management);
		EditClassifyManagerActivity manage = next(shop, groups, EditClassifyManagerActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.lv_classifyManager);
		// The last list item is the footer, which must start no screen when clicked.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		assertNull(shadowOf(manage).getNextStartedActivity());
	}

	@Test
	public void aTakeDownWithNothingTickedSendsNothing() {
		login(shop);
		ClassifyMainManageActivity groups = open(shop, ClassifyMainManageActivity.class);
		row(groups, R.id.lv_classifyManager, 0).findViewById(R.id.item).performClick();
		ClassifyMoreManageActivity subs = next(shop, groups, ClassifyMoreManageActivity.class);
		row(subs, R.id.lv_classifyManager, 0).findViewById(R.id.item).performClick();
		ClassifyGoodsActivity goods = next(shop, subs, ClassifyGoodsActivity.class);
		// third_bt enters selection mode; the ticked product is then taken down.
		click(goods, R.id.third_bt);
		row(goods, R.id.listview, 0).findViewById(R.id.goods_check_RL).performClick();
		click(goods, R.id.all_down);
		shop.idle();
		assertEquals("0", get(shop, "product", "9311").getString("status"));
		get(shop, "product", "9311").put("status", "1");
		click(goods, R.id.third_bt);
		click(goods, R.id.all_down);
		shop.idle();
		assertEquals("1", get(shop, "product", "9311").getString("status"));
	}
}
