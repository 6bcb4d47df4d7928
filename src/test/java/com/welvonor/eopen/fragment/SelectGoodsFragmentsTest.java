/*
 * Drives SelectGoodsActivity, whose first ViewPager page is fetched by the tag
 * FragmentPagerAdapter gives it: "android:switcher:" plus the pager id plus ":0". myselectNumber
 * sets how many goods may be chosen, and is_addHistory with goods_list passes goods chosen
 * earlier. Rows are ticked by building them through the adapter and clicking their item view. The
 * choice is read from the intent started for SelectGoodsDelActivity or from the product search's
 * result intent.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.SelectGoodsDelActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Choosing goods for a story (SelectGoodsActivity > GoodsSelectCenterFragment > SelectorGoodFragment). */
@RunWith(RobolectricTestRunner.class)
public class SelectGoodsFragmentsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Earlier picks count toward the cap. With a cap of 2 and one earlier good, one new tick fits
	 * without a toast, and tick, untick, tick leaves a single new pick. The review list therefore
	 * holds 2 goods, with the earlier 9311 second. With a cap of 1 and the same history, the first
	 * tick already goes over and raises the toast.
	 */
	@Test
	public void aTickedGoodJoinsTheEarlierOnesForReview() {
		login(shop);
		ShopGoodsBean earlier = new ShopGoodsBean();
		earlier.setProduct_id("9311");
		java.util.ArrayList<ShopGoodsBean> history = new java.util.ArrayList<>();
		history.add(earlier);
		SelectGoodsActivity a = open(shop, SelectGoodsActivity.class, new Intent().putExtra("myselectNumber", 2)
				.putExtra("is_addHistory", true).putExtra("goods_list", history));
		shop.idle();
		Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		// A second idle lets replies queued by the page's own loading run before its list is read.
		shop.idle();
		ListView goods = page.getView().findViewById(R.id.listview);
		int first = goods.getHeaderViewsCount();
		goods.getAdapter().getView(first, null, goods).findViewById(R.id.item).performClick();
		// ShadowToast gives null when no toast has been shown, so null here means the tick was
		// accepted.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		goods.getAdapter().getView(first, null, goods).findViewById(R.id.item).performClick(); // untick
		goods.getAdapter().getView(first, null, goods).findViewById(R.id.item).performClick();

		a.findViewById(R.id.selected).performClick();
		@SuppressWarnings("unchecked")
		List<ShopGoodsBean> chosen = (List<ShopGoodsBean>) started(a, SelectGoodsDelActivity.class).getSerializableExtra("mygoodlist");
		assertEquals(2, chosen.size());
		assertEquals("9311", chosen.get(1).getProduct_id());

		SelectGoodsActivity full = open(shop, SelectGoodsActivity.class, new Intent().putExtra("myselectNumber", 1)
				.putExtra("is_addHistory", true).putExtra("goods_list", history));
		shop.idle();
		ListView more = full.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
				.getView().findViewById(R.id.listview);
		shop.idle();
		more.getAdapter().getView(more.getHeaderViewsCount(), null, more).findViewById(R.id.item).performClick();
		assertEquals("最多选择1件商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBrandFilterListsASupplierWithOneBrand() {
		String merchant = login(shop).getString("merchant_id");
		// Giving every product of the logged-in merchant brand 9201 means its supplier's brand
		// list should hold exactly one row.
		for (com.alibaba.fastjson.JSONObject p : shop.store().table("product").where("merchant_id", merchant)) {
			p.put("brand_id", "9201");
		}
		SelectGoodsActivity a = open(shop, SelectGoodsActivity.class, new Intent().putExtra("myselectNumber", 2));
		Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		page.getView().findViewById(R.id.filter_LL).performClick();
		shop.idle();
		ListView suppliers = a.rightFragment.getView().findViewById(R.id.listview);
		ListView brands = suppliers.getAdapter().getView(0, null, suppliers).findViewById(R.id.band_list);
		assertEquals(1, brands.getAdapter().getCount());
	}

	@Test
	public void aSearchedGoodUntickedAgainIsNotHandedBack() {
		login(shop);
		get(shop, "product", "9311").put("status", "0"); // in the warehouse, as 手绘帆布包
		SelectGoodsActivity a = open(shop, SelectGoodsActivity.class, new Intent().putExtra("myselectNumber", 2));
		a.findViewById(R.id.search_middle_LL).performClick();
		com.welvonor.eopen.ui.shop.product.ProductSearchForSeleActivity search = next(shop, a,
				com.welvonor.eopen.ui.shop.product.ProductSearchForSeleActivity.class);
		type(search, R.id.product_ET, "手");
		click(search, R.id.search_TV);
		shop.idle();
		assertEquals(2, rows(search, R.id.listview));
		// The second row's product id is saved before any ticks, so the final check does not rely
		// on the row order after toggling.
		String second = ((ShopGoodsBean) ((ListView) search.findViewById(R.id.listview)).getAdapter().getItem(1)).getProduct_id();
		// Ticking rows 0 and 1 and then row 0 again should leave only the second row chosen. The
		// result list under choicelist must then hold just that product.
		row(search, R.id.listview, 0).findViewById(R.id.item).performClick();
		row(search, R.id.listview, 1).findViewById(R.id.item).performClick();
		row(search, R.id.listview, 0).findViewById(R.id.item).performClick(); // untick the first pick
		click(search, R.id.select);
		@SuppressWarnings("unchecked")
		List<ShopGoodsBean> chosen = (List<ShopGoodsBean>) org.robolectric.Shadows.shadowOf(search).getResultIntent()
				.getSerializableExtra("choicelist");
		assertEquals(1, chosen.size());
		assertEquals(second, chosen.get(0).getProduct_id());
	}
}
