/*
 * Tests the seller's goods list under Robolectric against the ShopServerRule server: tab counts,
 * bulk put on sale, recommend and take down, the brand filter popup and quick buy. Products are
 * matched between rows and the server table by the name shown in each row's description field.
 * Records fetched before an action are the server's live objects, so later reads of them show the
 * server's updates. Bulk actions follow the same order: second_bt enters selection mode, rows are
 * ticked through goods_check_RL, then an all_* button sends the change.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My goods: on sale / sold out / warehouse with their counts; putting on sale, recommending, taking down in bulk. */
@RunWith(RobolectricTestRunner.class)
public class GoodsManageTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** The goods row named as row i of the list shows. */
	private JSONObject goods(GoodsManageActivity a, int i) {
		// Finds the server product whose name equals the row's description text; returns null when
		// no name matches.
		return table(shop, "product").find("name", text(row(a, R.id.listview, i), R.id.description));
	}

	@Test
	public void countsAndListsGoodsByTab() {
		login(shop);
		GoodsManageActivity goods = open(shop, GoodsManageActivity.class);
		// The on-sale tab label carries the count of rows the list shows.
		assertEquals("在售(" + rows(goods, R.id.listview) + ")", text(goods, R.id.on_tab));
		assertEquals("售罄(1)", text(goods, R.id.out_tab));
		click(goods, R.id.out_tab);
		shop.idle();
		assertEquals(1, rows(goods, R.id.listview));
		assertEquals("明前碧螺春 50g", text(row(goods, R.id.listview, 0), R.id.description));
		click(goods, R.id.wait_tab);
		shop.idle();
		assertEquals("仓库(" + rows(goods, R.id.listview) + ")", text(goods, R.id.wait_tab));
	}

	@Test
	public void putsWarehouseGoodsOnSaleInBulk() {
		login(shop);
		GoodsManageActivity goods = open(shop, GoodsManageActivity.class);
		click(goods, R.id.wait_tab);
		shop.idle();
		int waiting = rows(goods, R.id.listview);
		click(goods, R.id.second_bt);
		click(goods, R.id.all_up);
		// With nothing ticked the bulk action stops with this toast and sends nothing.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		JSONObject first = goods(goods, 0), second = goods(goods, 1);
		row(goods, R.id.listview, 0).findViewById(R.id.goods_check_RL).performClick();
		row(goods, R.id.listview, 1).findViewById(R.id.goods_check_RL).performClick();
		click(goods, R.id.all_up);
		shop.idle();
		assertEquals("1", first.getString("status"));
		assertEquals("1", second.getString("status"));
		// Goods put on sale leave the warehouse list, so it shrinks by two.
		assertEquals(waiting - 2, rows(goods, R.id.listview));
	}

	@Test
	public void recommendsAndTakesDownOnSaleGoods() {
		login(shop);
		GoodsManageActivity goods = open(shop, GoodsManageActivity.class);
		JSONObject first = goods(goods, 0);
		click(goods, R.id.second_bt);
		row(goods, R.id.listview, 0).findViewById(R.id.goods_check_RL).performClick();
		click(goods, R.id.all_top);
		shop.idle();
		// Recommending sets recommend_level to "1" on the product.
		assertEquals("1", first.getString("recommend_level"));
		click(goods, R.id.second_bt);
		row(goods, R.id.listview, 0).findViewById(R.id.goods_check_RL).performClick();
		click(goods, R.id.all_down);
		shop.idle();
		assertEquals("0", first.getString("status"));
	}

	@Test
	public void brandFilterListsEverySuppliersBrandsBeforeOneIsPicked() {
		login(shop);
		GoodsManageActivity goods = open(shop, GoodsManageActivity.class);
		click(goods, R.id.band_RB);
		shop.idle();
		// The brand filter opens as a popup window; the last view the window manager holds is the
		// newest popup.
		java.util.List<View> popups = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(goods.getWindowManager())).getViews();
		android.widget.GridView grid = (android.widget.GridView) popups.get(popups.size() - 1).findViewById(R.id.band_gridview);
		java.util.List<String> brands = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			brands.add(text(grid.getAdapter().getView(i, null, grid), R.id.band_name));
		}
		// The popup lists the brands of every supplier, here two from different categories.
		assertTrue(brands.toString(), brands.contains("绿源绿茶") && brands.contains("海岸T恤"));
	}

	@Test
	public void buysOneItemStraightFromTheList() {
		login(shop);
		GoodsManageActivity goods = open(shop, GoodsManageActivity.class);
		JSONObject first = goods(goods, 0);
		row(goods, R.id.listview, 0).findViewById(R.id.quick1).performClick();
		shop.idle();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.commit).performClick();
		// Confirming before choosing a style is refused with this toast.
		assertEquals("请选择完商品属性", ShadowToast.getTextOfLatestToast());
		((android.view.ViewGroup) sheet.findViewById(R.id.style1_FL)).getChildAt(0).performClick();
		sheet.findViewById(R.id.commit).performClick();
		shop.idle();
		android.content.Intent pay = started(goods, QuickPayActivity.class);
		com.welvonor.eopen.bean.SupplierBean order = (com.welvonor.eopen.bean.SupplierBean) pay.getSerializableExtra("order_supplierBean");
		// The order passed to payment carries the product of the first row.
		assertEquals(first.getString("product_id"), order.getData().get(0).getProduct_id());
	}

	/** The list row of the named goods. */
	private View rowOf(GoodsManageActivity a, String name) {
		for (int i = 0; i < rows(a, R.id.listview); i++) {
			if (name.equals(text(row(a, R.id.listview, i), R.id.description))) {
				return row(a, R.id.listview, i);
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void aBulkPutOnSaleChangesOnlyTheGoodsChecked() {
		login(shop);
		GoodsManageActivity goods = open(shop, GoodsManageActivity.class);
		click(goods, R.id.second_bt);
		rowOf(goods, "手工黄油饼干").findViewById(R.id.goods_check_RL).performClick();
		click(goods, R.id.all_down);
		shop.idle();
		assertEquals("0", get(shop, "product", "9311").getString("status"));
		click(goods, R.id.wait_tab);
		shop.idle();
		click(goods, R.id.second_bt);
		rowOf(goods, "海岸纯棉T恤").findViewById(R.id.goods_check_RL).performClick();
		click(goods, R.id.all_up);
		shop.idle();
		assertEquals("1", get(shop, "product", "9313").getString("status"));
		// Product 9311, taken down earlier but not ticked this time, keeps status "0".
		assertEquals("0", get(shop, "product", "9311").getString("status"));
	}
}
