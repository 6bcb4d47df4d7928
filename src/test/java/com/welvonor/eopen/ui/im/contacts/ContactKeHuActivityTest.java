/*
 * Drives the customer screens against the rule's shop server: the customer list, its search, and
 * the address picker used in quick-ordering. The row helper finds a customer by the custom_name
 * text, so tests do not depend on row positions or headers. Each test clicks the row's item view
 * and inspects either the started activity or the result set on the screen.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import shopserver.ShopServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Customers: the list (with what they bought), a customer's detail, the search, and picking an address for an order. */
@RunWith(RobolectricTestRunner.class)
public class ContactKeHuActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Builds every row through getView and returns the first whose custom_name text equals the
	 * name. Rows without that view are skipped, and when nothing matches the test fails with an
	 * AssertionError.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = v.findViewById(R.id.custom_name);
			if (t != null && name.equals(t.getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no customer " + name);
	}

	@Test
	public void whoAnOrderWasShippedToIsACustomerWhoseRowOpensTheDetail() {
		JSONObject me = ImSession.login(shop);
		// An order shipped to this consignee is placed before the screen opens. Its row is then
		// expected to show one order and a total of 148.00.
		Customers.order(shop, me, "周杰", "13611112222", "浦东新区", "世纪大道1号");
		ContactKeHuActivity customers = Robolectric.buildActivity(ContactKeHuActivity.class).setup().get();
		shop.idle();

		ListView list = customers.findViewById(R.id.id_listview);
		View row = row(list, "周杰");
		assertEquals("来往订单×1", ((TextView) row.findViewById(R.id.cometo)).getText().toString());
		assertEquals("累计消费：148.00", ((TextView) row.findViewById(R.id.allcast)).getText().toString());
		row.findViewById(R.id.item).performClick();

		Intent detail = shadowOf(customers).getNextStartedActivity();
		assertEquals(KeHuDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the customer as a serialized bean. Its mobile and first
		// address are expected to match the order's consignee data.
		ContactSupplierBean customer = (ContactSupplierBean) detail.getSerializableExtra("customerbean");
		assertEquals("13611112222", customer.getMobile());
		assertEquals("世纪大道1号", customer.getList().get(0).getDetail_address());
	}

	@Test
	public void theSearchFindsACustomerByMobileAndRefusesAnEmptyQuery() {
		ImSession.login(shop);
		ContactKeHuSearchActivity search = Robolectric.buildActivity(ContactKeHuSearchActivity.class).setup().get();

		search.findViewById(R.id.search_TV).performClick();
		assertEquals("查询内容不能为空", ImSession.alert());

		((EditText) search.findViewById(R.id.order_ET)).setText("13600000002");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		assertEquals(1, list.getAdapter().getCount());
		row(list, "林小雨").findViewById(R.id.item).performClick();
		assertEquals(KeHuDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewSearchShowsNoRowsOfTheEarlierSearchsPageStillLoading() {
		ImSession.login(shop);
		for (int i = 1; i <= 22; i++) {
			// Twenty-two customers of merchant 100 share a name prefix. Their mobiles run from
			// "135100000" + 11 = 13510000011 up to 13510000032, so the first query has many
			// matches for onLoadMore to page through.
			shop.store().table("im_customer").insert(ShopServer.obj("merchant_id", "100", "use_user_id", "", "consignee", "客户" + i,
					"mobile", "135100000" + (10 + i), "logo", ""));
		}
		ContactKeHuSearchActivity search = Robolectric.buildActivity(ContactKeHuSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.order_ET)).setText("客户");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		// The second search starts while the first query's load-more reply is still queued, and
		// one idle releases both.
		search.onLoadMore();
		((EditText) search.findViewById(R.id.order_ET)).setText("林");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();

		ListView list = search.findViewById(R.id.id_listview);
		// Only the single customer matching the new query is listed, with no row from the earlier
		// query's pending page.
		assertEquals(1, list.getAdapter().getCount());
		row(list, "林小雨");
	}

	@Test
	public void anOrderTakesTheAddressOfTheCustomerPickedForIt() {
		ImSession.login(shop);
		// The screen is started with isQuick set. A row click is then expected to return an
		// activity result rather than open a screen.
		ContactKehuUpdateAddressActivity pick = Robolectric.buildActivity(ContactKehuUpdateAddressActivity.class,
				new Intent().putExtra("isQuick", true)).setup().get();
		shop.idle();

		row((ListView) pick.findViewById(R.id.id_listview), "林小雨").findViewById(R.id.item).performClick();

		// The picked customer's contact and address come back as the activity result, with 113 as
		// its code.
		assertEquals(113, shadowOf(pick).getResultCode());
		Intent address = shadowOf(pick).getResultIntent();
		assertEquals("林小雨", address.getStringExtra("Consignee"));
		assertEquals("13600000002", address.getStringExtra("Mobile"));
		assertEquals("朝阳区", address.getStringExtra("District"));
		assertEquals("建国路8号", address.getStringExtra("Detail_address"));
	}
}
