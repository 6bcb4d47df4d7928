/*
 * Robolectric tests drive the supplier screens: the supplier list, a supplier's detail and its
 * team list, and the supplier search. Each screen's data comes from the shop server held in the
 * rule. Each test logs in through ImSession, may edit rows in the server's store, and then builds
 * an activity. After each step that loads data it calls shop.idle() before asserting on views. The
 * supplier helper fetches a bean from the server's own list call, so detail screens get the same
 * "supply" extra the list screen passes. pullDown plays a drag gesture for the refresh test.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Suppliers: the list (chat with the referee), a supplier's detail and my team with it, the search. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupplyActivityTest {

	/**
	 * JUnit creates a new test-class instance for each test method, so each test gets its own
	 * ShopServerRule instance.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Returns the supplier bean whose supplier_id equals id, taken from the server's Mysuppliers
	 * reply and converted with fastjson's toJavaList. This lets a detail screen start with the
	 * exact object the list would hand it.
	 */
	private ContactSupplierBean supplier(JSONObject me, String id) {
		// Asks only for page 1 with 20 entries, type 0 and status 0, so a fixture supplier outside
		// that first page is reported as missing.
		JSONObject page = (JSONObject) ImSession.data(shop, me, "Mysuppliers", "type", "0", "status", "0", "pageIndex", "1", "pageNumber", "20");
		for (ContactSupplierBean s : page.getJSONArray("list").toJavaList(ContactSupplierBean.class)) {
			// A list entry with a null supplier_id would throw NullPointerException here rather
			// than be skipped.
			if (s.getSupplier_id().equals(id)) {
				return s;
			}
		}
		// Failing with the id as the message stops a test from passing a null bean to the detail
		// screen.
		throw new AssertionError(id);
	}

	@Test
	public void mySuppliersAreListedWithTheirRefereeToChatWith() {
		ImSession.login(shop);
		ContactSupplyActivity suppliers = Robolectric.buildActivity(ContactSupplyActivity.class).setup().get();
		shop.idle();

		ListView list = suppliers.findViewById(R.id.id_listview);
		// Position 0 is the search header, so supplier rows start at position 1.
		assertEquals(3, list.getAdapter().getCount()); // the search header and two suppliers
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("绿源茶业", ((TextView) row.findViewById(R.id.brand)).getText().toString());
		assertEquals("孙丽", ((TextView) row.findViewById(R.id.tuijian)).getText().toString());
		assertEquals("一级代理", ((TextView) row.findViewById(R.id.level)).getText().toString());
		// The chat link is opened from the row's own button, and the started intent's data URI
		// carries targetId 20007 rather than the supplier id 9001.
		row.findViewById(R.id.schat_textview).performClick();
		Intent chat = shadowOf(suppliers).getNextStartedActivity();
		assertEquals("20007", chat.getData().getQueryParameter("targetId"));

		// Tapping the row body instead opens the detail screen with the whole bean serialized
		// under "supply".
		row.findViewById(R.id.item).performClick();
		Intent detail = shadowOf(suppliers).getNextStartedActivity();
		assertEquals(ContactSupplyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9001", ((ContactSupplierBean) detail.getSerializableExtra("supply")).getSupplier_id());
	}

	@Test
	public void aSuppliersDetailShowsItsBrandsAndMyTeamAndCallsAPhoneContact() {
		JSONObject me = ImSession.login(shop);
		// The bean comes from supplier() so its fields match what the server sends to the list
		// screen.
		ContactSupplyDetailActivity detail = Robolectric.buildActivity(ContactSupplyDetailActivity.class,
				new Intent().putExtra("supply", supplier(me, "9001"))).setup().get();
		shop.idle();

		assertEquals("孙丽", ((TextView) detail.findViewById(R.id.tuijianren)).getText().toString());
		// The count "4" agrees with the four partner rows asserted on the team screen below.
		assertEquals("4", ((TextView) detail.findViewById(R.id.num)).getText().toString());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.style1_FL)).getChildCount()); // 绿源红茶, 绿源绿茶
		assertEquals(View.VISIBLE, detail.findViewById(R.id.call).getVisibility());
		detail.findViewById(R.id.call).performClick();
		// The call button starts an intent whose data is a tel: URI built from the supplier's
		// phone.
		assertEquals("tel:02155550101", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.detail_RL).performClick();
		Intent team = shadowOf(detail).getNextStartedActivity();
		// The intent the detail screen started is passed straight to buildActivity, so the team
		// screen receives exactly the extras the detail screen put in.
		ContactSupplyDetailTeamActivity teamScreen = Robolectric.buildActivity(ContactSupplyDetailTeamActivity.class, team).setup().get();
		shop.idle();
		ListView rows = teamScreen.findViewById(R.id.team_listview);
		assertEquals("王芳", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
		// The adapter count includes two footer views, so 4 partners give 6.
		assertEquals(4 + 2, rows.getAdapter().getCount()); // four partners and two footers
	}

	@Test
	public void aSupplierWithoutAPhoneHasNoCallButton() {
		JSONObject me = ImSession.login(shop);
		ContactSupplyDetailActivity detail = Robolectric.buildActivity(ContactSupplyDetailActivity.class,
				new Intent().putExtra("supply", supplier(me, "9002"))).setup().get();
		shop.idle();

		assertEquals("haian@example.com", ((TextView) detail.findViewById(R.id.contact)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.call).getVisibility());
	}

	@Test
	public void aSupplierWithoutAContactTypeShowsItsDetailWithNoCallButton() {
		JSONObject me = ImSession.login(shop);
		// The contactinfo_type field is removed from the stored row before the screen loads, so
		// the detail must still show the contact and hide the call button when the field is
		// absent.
		shop.store().table("im_supplier").find("supplier_id", "9002").remove("contactinfo_type");
		ContactSupplyDetailActivity detail = Robolectric.buildActivity(ContactSupplyDetailActivity.class,
				new Intent().putExtra("supply", supplier(me, "9002"))).setup().get();
		shop.idle();

		assertEquals("haian@example.com", ((TextView) detail.findViewById(R.id.contact)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.call).getVisibility());
	}

	@Test
	public void aFoundSupplierOpensItsDetailOnOneTap() {
		ImSession.login(shop);
		// No "market" extra is given here, so a tapped result opens the detail screen.
		ContactSupplySerachActivity search = Robolectric.buildActivity(ContactSupplySerachActivity.class).setup().get();
		((EditText) search.findViewById(R.id.order_ET)).setText("绿源");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		shop.idle();

		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ContactSupplyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9001", ((ContactSupplierBean) detail.getSerializableExtra("supply")).getSupplier_id());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theSearchHandsAFoundSupplierAndItsBrandsBackToTheFilter() {
		ImSession.login(shop);
		ContactSupplySerachActivity search = Robolectric.buildActivity(ContactSupplySerachActivity.class,
				new Intent().putExtra("market", 34)).setup().get();

		// Searching with the box still empty raises the alert, and no request is needed for that
		// check.
		search.findViewById(R.id.search_TV).performClick();
		assertEquals("查询内容不能为空", ImSession.alert());

		((EditText) search.findViewById(R.id.order_ET)).setText("绿源");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		// The query "绿源" matches a single supplier, so the result list has no header row.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		shop.idle();

		assertEquals(151, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("9001", result.getStringExtra("supplier_id"));
		List<ShopBandBean> brands = (List<ShopBandBean>) result.getSerializableExtra("title");
		// The first entry is the "全部品牌" choice put ahead of the supplier's two brands, which is
		// why the size is 3.
		assertEquals("全部品牌", brands.get(0).getBrand_name());
		assertEquals(3, brands.size());
		assertEquals("绿源红茶", brands.get(1).getBrand_name());
	}

	/**
	 * The first pull runs offline and must show MyNet.NET_ERROR. The second pull runs online and
	 * must reload the list.
	 */
	@Test
	public void aRefreshThatFailsOfflineCanBePulledAgainOnceOnline() {
		ImSession.login(shop);
		ContactSupplyActivity suppliers = Robolectric.buildActivity(ContactSupplyActivity.class).setup().get();
		shop.idle();
		SwipeRefreshLayout swipe = suppliers.findViewById(R.id.swipe_ly);

		shop.offline();
		pullDown(swipe);
		assertEquals(MyNet.NET_ERROR, ImSession.alert());

		shop.online();
		// Removing 9002's supplier_member rows makes a successful reload visible: the count drops
		// from 3 to 2. A list left over from the first load would still show 3.
		shop.store().table("supplier_member").removeIf(r -> "9002".equals(r.getString("supplier_id")));
		pullDown(swipe);
		assertEquals(2, ((ListView) suppliers.findViewById(R.id.id_listview)).getAdapter().getCount()); // the search header and one supplier
	}

	/** Pulls the list down far enough to refresh, then lets the refresh (2 s later) and its reply run. */
	public static void pullDown(SwipeRefreshLayout swipe) {
		// Gives the layout a 480×800 size and position first, so the touch events fall inside its
		// bounds.
		swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 480, 800);
		// The press starts at y=100. Ten moves of 30 px each follow, 10 ms apart, ending at y=400
		// for a 300 px drag.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 30 * i, 0));
		}
		// Releasing at y=400 at time 120 finishes the drag where the last move left it.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 400, 0));
		// Idling the main looper for 3 s covers the 2 s refresh delay with a second to spare for
		// the reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void theTeamsLoadMoreCanBeTappedAgainAfterAFailedPage() {
		ImSession.login(shop);
		// Stopping the server before the team screen is built makes its first page request fail.
		shop.server().stop();
		ContactSupplyDetailTeamActivity team = Robolectric.buildActivity(ContactSupplyDetailTeamActivity.class,
				new Intent().putExtra("supply_id", "9001")).setup().get();
		shop.idle();
		ListView rows = team.findViewById(R.id.team_listview);
		// The last adapter position is the load-more footer, and load_text is its tappable text.
		View more = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.load_text);

		more.performClick();
		shop.idle();

		// After a second failed load the footer text must still be visible, so the user can tap it
		// again.
		assertEquals(View.VISIBLE, more.getVisibility());
	}
}
