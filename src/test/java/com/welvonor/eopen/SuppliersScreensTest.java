package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.welvonor.eopen.testing.ShopServerRule;

import shopserver.ShopServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The supplier screens of the market: my suppliers, choosing goods by brand, the post's scope, search. */
@RunWith(RobolectricTestRunner.class)
public class SuppliersScreensTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void supplyListShowsMySuppliers() {
		TopSession.login(shop);
		SupplyListActivity a = Robolectric.buildActivity(SupplyListActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		assertTrue(rows, rows.contains("绿源茶业") && rows.contains("海岸服饰"));
	}

	@Test
	public void marketSupplyListShowsMySuppliers() {
		TopSession.login(shop);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.supply_list));
		assertTrue(rows, rows.contains("绿源茶业") && rows.contains("海岸服饰"));
	}

	/** Makes the merchant a member of count more suppliers, 供应商1 to 供应商count. */
	private void addSuppliers(int count) {
		for (int i = 1; i <= count; i++) {
			shop.store().table("supplier", "supplier_id").insert(ShopServer.obj("supplier_id", "93" + i, "supplier_name", "供应商" + i, "logo", "", "mobile", ""));
			shop.store().table("supplier_member").insert(ShopServer.obj("supplier_id", "93" + i, "merchant_id", "100"));
		}
	}

	@Test
	public void marketSupplyListKeepsEverySupplierOfTheFirstPageWhenItLoadsTheNext() {
		TopSession.login(shop);
		addSuppliers(22);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class).setup().get();
		shop.idle();
		a.onLoadMore();
		shop.idle();
		ListView list = a.findViewById(R.id.supply_list);
		String rows = TopSession.rows(list);
		assertTrue(rows, rows.startsWith("绿源茶业|") && rows.contains("|海岸服饰|"));
		assertEquals(23, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void marketSupplyListLoadsTheNextPageAgainAfterALoadMoreFailsOffline() {
		TopSession.login(shop);
		addSuppliers(22);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class).setup().get();
		shop.idle();
		shop.offline();
		a.onLoadMore();
		shop.idle();
		shop.online();
		a.onLoadMore();
		shop.idle();
		ListView list = a.findViewById(R.id.supply_list);
		assertEquals(23, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void pickGoodsHasATabForEachBrandOfTheSupplier() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("supplier_id", "9001").putExtra("supplier_name", "绿源茶业");
		PickGoodsActivty a = Robolectric.buildActivity(PickGoodsActivty.class, intent).setup().get();
		shop.idle();
		String texts = TopSession.texts(a.getWindow().getDecorView());
		assertTrue(texts, texts.contains("绿源红茶") && texts.contains("绿源绿茶") && !texts.contains("海岸T恤"));
	}

	@Test
	public void selectShareListsMySuppliers() {
		TopSession.login(shop);
		SelectShareActivity a = Robolectric.buildActivity(SelectShareActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		assertTrue(rows, rows.contains("绿源茶业") && rows.contains("海岸服饰"));
	}
}
