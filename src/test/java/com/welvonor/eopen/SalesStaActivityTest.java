/*
 * Places an order for a supplier's goods through the server's orderAdd call, then opens
 * SalesStaActivity and reads the sales list on the pager page at position 1. The products
 * parameter is the JSON item list, Base64-encoded. The row checks trace the numbers: 2 items at
 * 68.00 give 136.00, under the brand 绿源红茶. With no orders, the same page shows its no_RL panel and
 * the no-data text instead.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

/** The sales figures that ShopMainActivity opens: this week's sales by brand, and an empty period. */
@RunWith(RobolectricTestRunner.class)
public class SalesStaActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void todaysOrderOfSupplierGoodsShowsUnderItsBrand() {
		JSONObject me = TopSession.login(shop);
		String items = "[{\"product_id\":\"9301\",\"num\":\"2\",\"selling_price\":\"68.00\",\"sku_id\":\"\"}]";
		shop.call("orderAdd", "token", me.getString("token"), "merchant_id", "100", "consignee", "王芳",
				"mobile", "13700137000", "supplier_id", "9001", "freight", "12",
				"products", Base64.getEncoder().encodeToString(items.getBytes()));

		SalesStaActivity sta = Robolectric.buildActivity(SalesStaActivity.class).setup().get();
		shop.idle();

		ListView list = todayPage(sta).findViewById(R.id.sale_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("绿源红茶", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.saleNum)).getText().toString());
		// 2 × 68.00 = 136.00. The freight of 12 is not part of the brand's sale money.
		assertEquals("136.00", ((TextView) row.findViewById(R.id.saleMoney)).getText().toString());
	}

	@Test
	public void aWeekWithoutSalesSaysThereIsNothing() {
		TopSession.login(shop);
		SalesStaActivity sta = Robolectric.buildActivity(SalesStaActivity.class).setup().get();
		shop.idle();
		View page = todayPage(sta);
		// With no sales, the empty panel is visible and its text reports there is nothing for
		// today.
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_RL).getVisibility());
		assertEquals("抱歉,没有今天信息！", ((TextView) page.findViewById(R.id.sale_text)).getText().toString());
	}

	private static View todayPage(SalesStaActivity sta) {
		// Idling the main looper lets the ViewPager attach its fragments before one is looked up.
		shadowOf(sta.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this picks the fragment at position 1.
		return sta.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.salesviewpager + ":1").getView();
	}
}
