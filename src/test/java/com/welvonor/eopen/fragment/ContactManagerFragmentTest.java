/*
 * Drives the address book inside ContactMainActivity. Fragments are found by the tag
 * FragmentPagerAdapter gives them, "android:switcher:" plus the pager id and the position:
 * position 0 of contact_viewpager holds the book, and on address_viewpager 0 is customers, 1
 * partners and 2 suppliers. Tests compare a list's rows, its adapter count minus header and footer
 * views, with the server's store or its API answer. Others go offline and online to check that a
 * failed load or refresh can be retried, or send the address-change broadcast to make the
 * customers reload. turnTo and partnerGroups switch tabs before a page is read.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static com.welvonor.eopen.PartnersScreensTest.giveLinXiaoyuALogo;
import static com.welvonor.eopen.PartnersScreensTest.logoOfHuangXiaomingInLinXiaoyusRow;
import static com.welvonor.eopen.ui.im.contacts.ContactSupplyActivityTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.ContactMainActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.contacts.KeHuDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import shopserver.ShopServer;

/** The address book of ContactMainActivity: counts on the tabs, customers, partners, suppliers. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerFragmentTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theTabsCountTheContactsAndACustomerOpens() {
		login(shop);
		ContactMainActivity main = open(shop, ContactMainActivity.class);
		shop.idle();
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		shop.idle();
		View v = book.getView();
		String customers = ((RadioButton) v.findViewById(R.id.kehu_tab)).getText().toString();
		// The tab must read like 客户(5). replaceAll drops every non-digit, so 5 becomes the count
		// that the rows, without headers and footers, must match.
		assertTrue(customers, customers.matches("客户\\(\\d+\\)"));
		int count = Integer.parseInt(customers.replaceAll("\\D", ""));
		Fragment first = book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":0");
		ListView list = first.getView().findViewById(R.id.id_listview);
		assertEquals(count, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Clicking the first row after the headers must start KeHuDetailActivity.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item).performClick();
		started(main, KeHuDetailActivity.class);
	}

	@Test
	public void aCustomerWithoutALogoKeepsNoPictureOfTheCustomerTheRowShowedBefore() throws Exception {
		login(shop);
		giveLinXiaoyuALogo(shop);
		ContactMainActivity main = open(shop, ContactMainActivity.class);
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		Fragment first = book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":0");
		// Both logo helpers come from PartnersScreensTest, and the drawable returned must be null.
		assertNull(logoOfHuangXiaomingInLinXiaoyusRow(shop, (ListView) first.getView().findViewById(R.id.id_listview)));
	}

	@Test
	public void thePartnerTabListsTheGroupsThatHavePartners() {
		String token = login(shop).getString("token");
		ListView groups = partnerGroups(open(shop, ContactMainActivity.class));
		// The group count is asked of the server directly: myPartnerGroup, page 1 of up to 1000,
		// type 2. It must be above zero, so that a list with no rows cannot pass.
		int served = shop.call("myPartnerGroup", "token", token, "merchant_id", "100", "pageIndex", "1", "pageNumber", "1000", "type", "2")
				.getJSONObject("data").getJSONArray("data").size();
		assertTrue(served > 0);
		// Only header views are subtracted here, because the group list is compared without
		// removing footers.
		assertEquals(served, groups.getAdapter().getCount() - groups.getHeaderViewsCount());
	}

	@Test
	public void anOpenedPartnerGroupShowsItsMembersOverOneFooter() {
		login(shop);
		ListView groups = partnerGroups(open(shop, ContactMainActivity.class));
		// getChildAt takes the row the list has laid out, so the click opens that shown group. Its
		// inner member list must then carry exactly one footer.
		groups.getChildAt(groups.getHeaderViewsCount()).findViewById(R.id.item).performClick();
		shop.idle();
		ListView members = groups.getChildAt(groups.getHeaderViewsCount()).findViewById(R.id.listView_item);
		assertEquals(1, members.getFooterViewsCount());
	}

	@Test
	public void anAddressChangeAfterTheCustomerTabCameBackReloadsTheCustomersOnce() {
		login(shop);
		ContactMainActivity main = open(shop, ContactMainActivity.class);
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		// The test moves to the supplier tab and back before the broadcast. The customer count
		// must then equal merchant 100's im_customer rows exactly, so a reload that added the
		// customers twice would fail.
		turnTo(main, book, R.id.supplier_tab);
		turnTo(main, book, R.id.kehu_tab);
		main.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS));
		shop.idle();
		Fragment first = book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":0");
		ListView list = first.getView().findViewById(R.id.id_listview);
		assertEquals(shop.store().table("im_customer").where("merchant_id", "100").size(),
				list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void customersThatArriveAfterAnEmptyListAreShown() {
		login(shop);
		// The merchant's customers and orders are saved and removed before the screen opens, so it
		// starts with an empty list. They are put back afterwards, and the broadcast announces the
		// change.
		List<JSONObject> customers = shop.store().table("im_customer").where("merchant_id", "100");
		List<JSONObject> orders = shop.store().table("orders").where("merchant_id", "100");
		shop.store().table("im_customer").removeIf(c -> "100".equals(c.getString("merchant_id")));
		shop.store().table("orders").removeIf(o -> "100".equals(o.getString("merchant_id")));
		ContactMainActivity main = open(shop, ContactMainActivity.class);
		shop.idle();
		customers.forEach(c -> shop.store().table("im_customer").insert(c));
		orders.forEach(o -> shop.store().table("orders").insert(o));
		main.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS));
		shop.idle();
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		View first = book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":0").getView();
		// Once customers exist, the list's swipe layout must be VISIBLE and the non_partner_rl
		// panel GONE.
		assertEquals(View.VISIBLE, first.findViewById(R.id.swipe_ly).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.non_partner_rl).getVisibility());
	}

	@Test
	public void aSupplierPageThatFailsOfflineCanBeLoadedAgain() {
		String token = login(shop).getString("token");
		// Twenty-two suppliers, ids 931 to 9322, are made members of merchant 100, giving the
		// supplier page more than one page to load.
		for (int i = 1; i <= 22; i++) {
			shop.store().table("supplier", "supplier_id").insert(ShopServer.obj("supplier_id", "93" + i, "supplier_name", "供应商" + i, "logo", "", "mobile", ""));
			shop.store().table("supplier_member").insert(ShopServer.obj("supplier_id", "93" + i, "merchant_id", "100"));
		}
		ContactMainActivity main = open(shop, ContactMainActivity.class);
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		turnTo(main, book, R.id.supplier_tab);
		// Position 2 is the supplier page. It is cast to AddressFragment so that onLoadMore can be
		// called directly.
		AddressFragment suppliers = (AddressFragment) book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":2");
		shop.offline();
		suppliers.onLoadMore();
		shop.idle();
		shop.online();
		suppliers.onLoadMore();
		shop.idle();
		ListView list = suppliers.getView().findViewById(R.id.id_listview);
		// The expected count is the total that Mysuppliers reports, not a fixed number.
		assertEquals(shop.call("Mysuppliers", "token", token, "merchant_id", "100").getJSONObject("data").getIntValue("total"),
				list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aCustomerRefreshThatFailsOfflineCanBePulledAgainOnceOnline() {
		login(shop);
		ContactMainActivity main = open(shop, ContactMainActivity.class);
		shop.idle();
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		View first = book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":0").getView();
		shop.offline();
		// The first pull is made offline and fails. Once online, the customer 周青 is added, and the
		// second pull must bring the list to the store's count, which includes 周青.
		pullDown(first.findViewById(R.id.swipe_ly));
		shop.online();
		shop.store().table("im_customer").insert(ShopServer.obj("merchant_id", "100", "use_user_id", "", "consignee", "周青", "mobile", "13700000009", "logo", ""));
		pullDown(first.findViewById(R.id.swipe_ly));
		shop.idle();
		ListView list = first.findViewById(R.id.id_listview);
		assertEquals(shop.store().table("im_customer").where("merchant_id", "100").size(),
				list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Taps a tab of the address book and draws frames until its pager has settled on the page. */
	private void turnTo(ContactMainActivity main, Fragment book, int tab) {
		// The tab click alone is not treated as done. Three rounds of advancing the main looper by
		// 500 ms and drawing the decor view give the pager time and frames to settle, and
		// shop.idle() then handles the new page's requests.
		book.getView().findViewById(tab).performClick();
		View root = main.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			root.draw(canvas);
		}
		shop.idle();
	}

	/** The group list of the address book's partner tab, laid out. */
	private ListView partnerGroups(ContactMainActivity main) {
		Fragment book = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contact_viewpager + ":0");
		book.getView().findViewById(R.id.partner_tab).performClick();
		shop.idle();
		// Position 1 of the inner pager is the partner page that the tap just selected.
		Fragment partners = book.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.address_viewpager + ":1");
		return partners.getView().findViewById(R.id.id_listview);
	}
}
