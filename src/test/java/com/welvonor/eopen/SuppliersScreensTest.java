/*
 * Drives the supplier screens under Robolectric against the shop server held by the rule field,
 * and logs the seeded merchant in through TopSession before each screen is built. Each test seeds
 * or edits the server's store, builds an activity, calls shop.idle() after every step that talks
 * to the server, and then reads the rows or texts the screen shows. Several tests take the server
 * offline and back online to check that a failed page load or click leaves the screen able to try
 * again.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welvonor.eopen.ui.im.contacts.ContactSupplyActivityTest.pullDown;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.contacts.SupplyDetailActivity;
import com.welvonor.eopen.ui.im.contacts.SupplySerachActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import shopserver.ShopServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The supplier screens of the market: my suppliers, choosing goods by brand, the post's scope, search. */
@RunWith(RobolectricTestRunner.class)
public class SuppliersScreensTest {

	/**
	 * JUnit builds a new instance of the class for each test, so each test gets its own rule
	 * object.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void supplyListShowsMySuppliers() {
		// Login writes the token, merchant id, owner id and mobile into MyApp's stored settings.
		// It has to run before the activity is built, because building the activity starts its
		// first requests.
		TopSession.login(shop);
		SupplyListActivity a = Robolectric.buildActivity(SupplyListActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		// Both seeded supplier names must appear. Passing rows as the message prints every row
		// text if the check fails.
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
		// The ids are "93" followed by i, so a count of 22 gives 931 through 9322. Each supplier
		// row gets a supplier_member row under merchant 100, which is the id the seeded merchant
		// signs in with.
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
		// onLoadMore is called directly rather than through a scroll, and it asks for the next
		// page.
		a.onLoadMore();
		shop.idle();
		ListView list = a.findViewById(R.id.supply_list);
		String rows = TopSession.rows(list);
		// The startsWith check keeps 绿源茶业 as the first row, and the contains check keeps 海岸服饰
		// after the next page arrives. Together they require the next page to be added to the
		// first, not to replace it.
		assertTrue(rows, rows.startsWith("绿源茶业|") && rows.contains("|海岸服饰|"));
		// getWrappedAdapter leaves out the ListView's header and footer views, so 23 counts
		// supplier rows only.
		assertEquals(23, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void marketSupplyListLoadsTheNextPageAgainAfterALoadMoreFailsOffline() {
		TopSession.login(shop);
		addSuppliers(22);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class).setup().get();
		shop.idle();
		// The first load-more is made offline so that it fails. Only the second, made online, can
		// bring the count to 23, so the failed try must not block or skip the next page.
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
	public void aSupplierWithoutALogoKeepsNoPictureOfTheSupplierTheRowShowedBefore() throws Exception {
		TopSession.login(shop);
		// Bytes are published under the name logo.png, and supplier 9002's supplier_logo is
		// pointed at their file URL. This gives the first row a picture to load.
		shop.server().publish("logo.png", java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		shop.store().table("supplier", "supplier_id").get("9002").put("supplier_logo", shop.server().fileUrl("logo.png"));
		// 供应商1 is added with an empty logo, and the row shown first is reused for it below.
		addSuppliers(1);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class).setup().get();
		shop.idle();
		ListAdapter suppliers = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.supply_list)).getAdapter()).getWrappedAdapter();
		View row = suppliers.getView(0, null, null);
		assertEquals("海岸服饰", ((TextView) row.findViewById(R.id.brand)).getText().toString());
		ImageView logo = row.findViewById(R.id.supplier_img);
		// The loop waits for the logo for up to 100 tries 50 ms apart, about five seconds in all,
		// and runs shop.idle() on each try.
		for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
			Thread.sleep(50);
			shop.idle();
		}
		assertNotNull(logo.getDrawable());
		// Passing the same row as the view to recycle makes the adapter reuse it for 供应商1, whose
		// logo is empty. The picture of 海岸服饰 must then be gone from the reused ImageView.
		suppliers.getView(1, row, null);
		assertEquals("供应商1", ((TextView) row.findViewById(R.id.brand)).getText().toString());
		assertNull(logo.getDrawable());
	}

	@Test
	public void aSupplierCanBeChosenAgainAfterItsBrandsFailedToLoad() {
		TopSession.login(shop);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class,
				new Intent().putExtra("is_filter", true)).setup().get();
		shop.idle();
		ListAdapter suppliers = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.supply_list)).getAdapter()).getWrappedAdapter();
		View item = suppliers.getView(0, null, null).findViewById(R.id.item);
		// The tap on the item is made offline, so loading the supplier's brands fails. The item
		// must still be enabled afterwards, so the supplier can be tapped again.
		shop.offline();
		item.performClick();
		shop.idle();
		assertTrue(item.isEnabled());
	}

	@Test
	public void aPullToRefreshWithOnlyMyOwnRecordLeftEndsAndSaysThereAreNoSuppliers() {
		TopSession.login(shop);
		MarketSupplyListActivity a = Robolectric.buildActivity(MarketSupplyListActivity.class).setup().get();
		shop.idle();
		// After the first load, every supplier_member row for 9002 is removed. The refresh below
		// therefore gets a different answer from what the list shows.
		shop.store().table("supplier_member").removeIf(m -> "9002".equals(m.getString("supplier_id")));
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_ly);
		pullDown(swipe);
		String rows = TopSession.rows((ListView) a.findViewById(R.id.supply_list));
		// After the pull the list must show 抱歉,您还没供应商 and no longer 海岸服饰. The swipe layout must
		// show 刷新成功, the sign that the refresh ended.
		assertTrue(rows, rows.contains("抱歉,您还没供应商") && !rows.contains("海岸服饰"));
		assertTrue(TopSession.texts(swipe).contains("刷新成功"));
	}

	@Test
	public void pickGoodsHasATabForEachBrandOfTheSupplier() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("supplier_id", "9001").putExtra("supplier_name", "绿源茶业");
		PickGoodsActivty a = Robolectric.buildActivity(PickGoodsActivty.class, intent).setup().get();
		shop.idle();
		String texts = TopSession.texts(a.getWindow().getDecorView());
		// Only supplier 9001's brands may become tabs, so 海岸T恤 must be absent.
		assertTrue(texts, texts.contains("绿源红茶") && texts.contains("绿源绿茶") && !texts.contains("海岸T恤"));
	}

	@Test
	public void aFoundSupplierWithoutAContactTypeOpensItsDetail() {
		TopSession.login(shop);
		// The test removes contactinfo_type from supplier 9002's im_supplier record, giving a
		// found supplier with no contact type.
		shop.store().table("im_supplier").find("supplier_id", "9002").remove("contactinfo_type");
		SupplySerachActivity search = Robolectric.buildActivity(SupplySerachActivity.class).setup().get();
		((EditText) search.findViewById(R.id.order_ET)).setText("海岸");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		shop.idle();
		// Robolectric records the activity a click starts instead of launching it. The recorded
		// intent is therefore used to build SupplyDetailActivity by hand.
		SupplyDetailActivity detail = Robolectric.buildActivity(SupplyDetailActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		shop.idle();
		assertEquals("haian@example.com", ((TextView) detail.findViewById(R.id.contact)).getText().toString());
		// The detail shows the stored email as the contact, and the call button is GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.call).getVisibility());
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
