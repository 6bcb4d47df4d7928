/*
 * Tests the partner list, partner and customer search, the partner and customer details and the
 * private-to picker against the ShopServerRule's store, often after editing store tables to set up
 * a case. Several tests bind a row, wait for its picture to load over the network, then rebind the
 * same row view to someone without a picture and expect the picture to be gone. Paging tests start
 * a search with many matches, ask for more with onLoadMore, search again at once and expect only
 * the new matches. Refresh tests break the session or go offline, pull down through
 * ContactSupplyActivityTest.pullDown, then check the failure text or a later pull that succeeds.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welvonor.eopen.ui.im.contacts.ContactSupplyActivityTest.pullDown;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.contacts.ParterDetailActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import shopserver.ShopServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Partners and customers: the partner list, searching partners and customers, a partner's suppliers. */
@RunWith(RobolectricTestRunner.class)
public class PartnersScreensTest {

	/**
	 * A fresh rule per test keeps the table edits below local to the test that makes them.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void partnerListShowsMyPartners() {
		TopSession.login(shop);
		PartnerActivity a = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		// Both partners of the seeded store must be listed after the first load.
		assertTrue(rows, rows.contains("王芳") && rows.contains("刘洋"));
	}

	@Test
	public void aPartnerTappedInTheListOpensTheirDetail() {
		TopSession.login(shop);
		PartnerActivity a = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		shop.idle();
		ListView list = a.findViewById(R.id.id_listview);
		// Row 0 is bound with no convertView, and a click on its item view starts the detail
		// screen; that started intent builds the detail activity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		ParterDetailActivity detail = Robolectric.buildActivity(ParterDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		shop.idle();
		// The detail's title is the tapped partner's name, so row 0 is expected to be that
		// partner.
		assertEquals("王芳", ((TextView) detail.findViewById(R.id.top_tittle)).getText().toString());
	}

	@Test
	public void aPartnerWithoutALogoKeepsNoPhotoOfThePartnerTheRowShowedBefore() throws Exception {
		TopSession.login(shop);
		// Removing owner 8001's portrait and linking that owner as a partner of merchant 100 adds
		// a partner with no picture, which the checks below expect as the last row.
		shop.store().table("merchant").find("owner_id", "8001").remove("portrait");
		shop.store().table("im_partner").insert(ShopServer.obj("merchant_id", "100", "supplier_id", "9001", "partner_id", "8001",
				"agent_level_name", "三级代理", "selling_prices", "0.00", "partner_num", "0", "partner_rebate", "0.00",
				"cost_price", "0.00", "sale_price", "0.00", "partner_nick", "", "start_date", "2025-02-01"));
		PartnerActivity a = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		shop.idle();
		ListView list = a.findViewById(R.id.id_listview);
		View row = list.getAdapter().getView(0, null, list);
		ImageView photo = row.findViewById(R.id.qcb);
		// Polls up to 100 times at 50 ms, about 5 seconds, idling each time, until row 0's photo
		// has a drawable.
		for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
			Thread.sleep(50);
			shop.idle();
		}
		assertTrue(photo.getDrawable() != null);
		// Rebinds the same row view to the last partner, as the adapter does when it recycles a
		// row.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, row, list);
		assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().startsWith("茶香小铺"));
		// The last partner has no portrait, so the photo row 0 left behind must be cleared rather
		// than kept.
		assertNull(photo.getDrawable());
	}

	@Test
	public void partnerSearchNeedsAWordAndFindsByName() {
		TopSession.login(shop);
		PartnerSearchActivity a = Robolectric.buildActivity(PartnerSearchActivity.class).setup().get();
		a.findViewById(R.id.search_TV).performClick();
		// An empty box is refused with a dialog before any request.
		assertTrue(TopSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("查询内容不能为空"));
		((EditText) a.findViewById(R.id.order_ET)).setText("刘");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		// A single character that is in one partner's name but not the other's picks out one row.
		assertTrue(rows, rows.contains("刘洋") && !rows.contains("王芳"));
	}

	@Test
	public void aNewPartnerSearchShowsNoRowsOfTheEarlierSearchsPageStillLoading() {
		TopSession.login(shop);
		// Adds 22 users, each linked as a partner of merchant 100, whose names share a prefix, so
		// the first search has more rows for onLoadMore to ask for. For example, i = 1 gives id
		// 30001 and mobile 13700000011, and i = 22 gives 30022 and 13700000032.
		for (int i = 1; i <= 22; i++) {
			shop.store().table("im_user").insert(ShopServer.obj("id", String.valueOf(30000 + i), "real_name", "伙伴" + i, "nick", "",
					"mobile", "137000000" + (10 + i), "logo", ""));
			shop.store().table("im_partner").insert(ShopServer.obj("merchant_id", "100", "supplier_id", "9001", "partner_id", String.valueOf(30000 + i),
					"agent_level_name", "三级代理", "selling_prices", "0.00", "partner_num", "0", "partner_rebate", "0.00",
					"cost_price", "0.00", "sale_price", "0.00", "partner_nick", "", "start_date", "2025-02-01"));
		}
		PartnerSearchActivity a = Robolectric.buildActivity(PartnerSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.order_ET)).setText("伙伴");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		// No idle follows, so this page request is still pending when the new search below starts.
		a.onLoadMore();
		((EditText) a.findViewById(R.id.order_ET)).setText("刘");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		// None of the first search's names may appear, even though its next page was asked for
		// before this search.
		assertTrue(rows, rows.contains("刘洋") && !rows.contains("伙伴"));
	}

	@Test
	public void aPartnerSearchRefreshTheServerRefusesSaysItFailed() {
		// The login answer is kept for its token, whose session is deleted after the first search.
		JSONObject d = TopSession.login(shop);
		PartnerSearchActivity a = Robolectric.buildActivity(PartnerSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.order_ET)).setText("刘");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		SwipeRefreshLayout swipe = a.findViewById(R.id.id_swipe_ly);
		// The first search has already succeeded; with the session row gone, the refresh below is
		// refused.
		shop.store().table("session", "token").remove(d.getString("token"));
		pullDown(swipe);
		shop.idle();
		// The swipe layout's first child carries the refresh state text, which must read as
		// failed.
		assertEquals("刷新失败", ((TextView) swipe.getChildAt(0)).getText().toString());
	}

	@Test
	public void aPartnersDetailListsTheSuppliersWeShare() {
		TopSession.login(shop);
		// The partner is handed in as a parsed SupplierBean under suppliersBean; the suppliers
		// shared with it are loaded when the screen opens.
		SupplierBean partner = JSON.parseObject("{\"partner_id\":\"20001\",\"real_name\":\"王芳\",\"partner_mobile\":\"13900000001\","
				+ "\"selling_prices\":\"0\",\"partner_num\":\"0\"}", SupplierBean.class);
		MyParterDetailActivity a = Robolectric.buildActivity(MyParterDetailActivity.class,
				new Intent().putExtra("suppliersBean", partner)).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.contact_parter_list));
		assertTrue(rows, rows.contains("绿源茶业") && rows.contains("海岸服饰"));
	}

	@Test
	public void customerSearchFindsACustomerByName() {
		TopSession.login(shop);
		CustomerSearchActivity a = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.order_ET)).setText("林");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		// A single character in one customer's name but not the other's must leave only that
		// customer's row.
		assertTrue(rows, rows.contains("林小雨") && !rows.contains("马可"));
	}

	@Test
	public void aCustomerWithoutALogoKeepsNoPictureOfTheCustomerTheRowShowedBefore() throws Exception {
		TopSession.login(shop);
		// Only one customer gets a logo; the other keeps none.
		giveLinXiaoyuALogo(shop);
		CustomerSearchActivity a = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.order_ET)).setText("1360000000");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		// A null drawable means the recycled row did not keep the first customer's logo.
		assertNull(logoOfHuangXiaomingInLinXiaoyusRow(shop, (ListView) a.findViewById(R.id.id_listview)));
	}

	/** Gives the customer 林小雨 a logo that the server serves. */
	public static void giveLinXiaoyuALogo(ShopServerRule shop) {
		// Publishes the bytes decoded from this Base64 text as kehu.png, then sets the customer's
		// logo field to the URL the server gives for that file.
		shop.server().publish("kehu.png", java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		shop.store().table("im_customer").find("consignee", "林小雨").put("logo", shop.server().fileUrl("kehu.png"));
	}

	/** Shows 林小雨's row until her logo is in, binds the same row view to 黄晓明 (no logo), returns its picture. */
	public static Object logoOfHuangXiaomingInLinXiaoyusRow(ShopServerRule shop, ListView list) throws InterruptedException {
		// Binds every row afresh, keeping the view of the customer with the logo and the position
		// of the one without; a row with no name view is skipped. Both must be in the list, or row
		// stays null or huang stays -1.
		View row = null;
		int huang = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView name = v == null ? null : (TextView) v.findViewById(R.id.custom_name);
			if (name != null && "林小雨".contentEquals(name.getText())) {
				row = v;
			} else if (name != null && "黄晓明".contentEquals(name.getText())) {
				huang = i;
			}
		}
		ImageView logo = row.findViewById(R.id.qcb);
		// Polls up to 100 times at 50 ms, idling each time, until the logo has loaded.
		for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
			Thread.sleep(50);
			shop.idle();
		}
		assertTrue(logo.getDrawable() != null);
		// Rebinds the kept row view to the customer without a logo, as a recycled convertView
		// would be, and checks the name changed before returning the row's drawable.
		list.getAdapter().getView(huang, row, list);
		assertEquals("黄晓明", ((TextView) row.findViewById(R.id.custom_name)).getText().toString());
		return logo.getDrawable();
	}

	@Test
	public void aCustomerSearchRefreshThatFailsOfflineCanBePulledAgain() {
		TopSession.login(shop);
		CustomerSearchActivity a = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.order_ET)).setText("林");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		SwipeRefreshLayout swipe = a.findViewById(R.id.id_swipe_ly);
		// The first pull is made while offline and so fails; the server comes back before the
		// second pull.
		shop.offline();
		pullDown(swipe);
		shop.online();
		// Renaming the customer in the store makes the second pull's result recognisable, because
		// only a fresh load can show the new name.
		shop.store().table("im_customer").find("consignee", "林小雨").put("consignee", "林晓雨");
		pullDown(swipe);
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		assertTrue(rows, rows.contains("林晓雨"));
	}

	@Test
	public void aNewCustomerSearchShowsNoRowsOfTheEarlierSearchsPageStillLoading() {
		TopSession.login(shop);
		// Adds 22 customers of merchant 100 with a shared name prefix and mobiles 13510000011 to
		// 13510000032, so the first search has a further page.
		for (int i = 1; i <= 22; i++) {
			shop.store().table("im_customer").insert(ShopServer.obj("merchant_id", "100", "use_user_id", "", "consignee", "客户" + i,
					"mobile", "135100000" + (10 + i), "logo", ""));
		}
		CustomerSearchActivity a = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.order_ET)).setText("客户");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		// No idle follows, so the page request is still under way when the new search is made.
		a.onLoadMore();
		((EditText) a.findViewById(R.id.order_ET)).setText("林");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		assertTrue(rows, rows.contains("林小雨") && !rows.contains("客户"));
	}

	@Test
	public void aPartnerRefreshTheServerRefusesCanBePulledAgain() {
		JSONObject d = TopSession.login(shop);
		PartnerActivity a = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		shop.idle();
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_ly);
		// The session row is copied before it is removed so it can be put back after the refused
		// pull.
		JSONObject session = shop.store().table("session", "token").get(d.getString("token"));
		shop.store().table("session", "token").remove(d.getString("token"));
		pullDown(swipe);
		shop.store().table("session", "token").insert(session);
		// Dropping partner 20004 makes the second pull's rows differ from the first load, so the
		// assertion can only pass if the refused pull did not stop a later one.
		shop.store().table("im_partner").removeIf(p -> "20004".equals(p.getString("partner_id")));
		pullDown(swipe);
		String rows = TopSession.rows((ListView) a.findViewById(R.id.id_listview));
		assertTrue(rows, rows.contains("王芳") && !rows.contains("刘洋"));
	}

	@Test
	public void privateToHasATabForEachSupplierGroup() {
		TopSession.login(shop);
		AddPersonActivity a = Robolectric.buildActivity(AddPersonActivity.class).setup().get();
		shop.idle();
		String tabs = TopSession.texts(a.findViewById(R.id.hsv_content));
		// Each supplier group gets a tab in the horizontal strip, named after the supplier.
		assertTrue(tabs, tabs.contains("绿源茶业") && tabs.contains("海岸服饰"));
		assertEquals("私密Ta", ((TextView) a.findViewById(R.id.top_tittle)).getText().toString());
	}

	@Test
	public void twoPartnersTickedInPrivateToGoBack() {
		TopSession.login(shop);
		AddPersonActivity a = Robolectric.buildActivity(AddPersonActivity.class).setup().get();
		shop.idle();
		// The first fragment's view is the page of the first tab; rows are ticked by clicking
		// their item view.
		android.view.View page = a.getSupportFragmentManager().getFragments().get(0).getView();
		ListView list = page.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick();
		// Row 1 is bound again from scratch and must still show its tick, so the tick comes from
		// state kept outside the view.
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.goods_check).isSelected());
		assertEquals("2", ((TextView) page.findViewById(R.id.supplys_num)).getText().toString());
		// The add button returns the ticked partners' ids, comma-joined in row order, as user_ids
		// in the result intent.
		page.findViewById(R.id.add_LL).performClick();
		assertEquals("20001,20002", org.robolectric.Shadows.shadowOf(a).getResultIntent().getStringExtra("user_ids"));
	}

	@Test
	public void aPartnerWithoutALogoInPrivateToKeepsNoPhotoOfThePartnerTheRowShowedBefore() throws Exception {
		TopSession.login(shop);
		shop.store().table("merchant").find("owner_id", "8001").remove("portrait");
		shop.store().table("im_partner").insert(ShopServer.obj("merchant_id", "100", "supplier_id", "9001", "partner_id", "8001",
				"agent_level_name", "三级代理", "selling_prices", "0.00", "partner_num", "0", "partner_rebate", "0.00",
				"cost_price", "0.00", "sale_price", "0.00", "partner_nick", "", "start_date", "2025-02-01"));
		AddPersonActivity a = Robolectric.buildActivity(AddPersonActivity.class).setup().get();
		shop.idle();
		ListView list = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		// This screen's row keeps the photo in cv_logo, not in qcb as on the partner list.
		ImageView photo = row.findViewById(R.id.cv_logo);
		for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
			Thread.sleep(50);
			shop.idle();
		}
		assertTrue(photo.getDrawable() != null);
		list.getAdapter().getView(list.getAdapter().getCount() - 2, row, list); // the last partner, before the footer
		assertTrue(((TextView) row.findViewById(R.id.tv_member_name)).getText().toString().startsWith("茶香小铺"));
		// The last partner has no portrait, so the photo row 0 left behind must be cleared.
		assertNull(photo.getDrawable());
	}

	@Test
	public void addPressedTwiceInPrivateToGivesEachPartnerOnce() {
		TopSession.login(shop);
		AddPersonActivity a = Robolectric.buildActivity(AddPersonActivity.class).setup().get();
		shop.idle();
		android.view.View page = a.getSupportFragmentManager().getFragments().get(0).getView();
		ListView list = page.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		// A second press must not add the ticked partner again, so the result holds its id only
		// once.
		page.findViewById(R.id.add_LL).performClick();
		page.findViewById(R.id.add_LL).performClick();
		assertEquals("20001", org.robolectric.Shadows.shadowOf(a).getResultIntent().getStringExtra("user_ids"));
	}

	@Test
	public void aCustomerDetailListsOneRowPerSupplierWeShare() {
		TopSession.login(shop);
		// The partner's fields come in as extras, and the rows are fetched per supplier shared
		// with that partner, two in this store.
		Intent intent = new Intent().putExtra("partner_id", "20001").putExtra("name", "王芳").putExtra("pic", "")
				.putExtra("number", "13900000001").putExtra("contri", "0").putExtra("state", "合作中");
		CustomerDetailActivity a = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		shop.idle();
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aCustomerDetailRowShowsBrandLevelStateAndStartDate() {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("partner_id", "20002").putExtra("name", "李强");
		CustomerDetailActivity a = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		shop.idle();
		// TopSession.rows gives each text followed by |, so exactly one row with brand, level,
		// state and start date is expected.
		assertEquals("绿源茶业|二级代理|合作中|2024-04-02|", TopSession.rows((ListView) a.findViewById(R.id.listview)));
	}
}
