/*
 * Robolectric tests cover a customer's detail screen: the profile and spend, the address list with
 * swipe actions, the orders and their state tabs, and cancelling an order. Tests create orders
 * through the Customers helper, which calls the server's orderAdd. They open the screen with
 * open(), which looks the customer up by phone through the server's newaddress call. The result is
 * checked both on the screen and in the server store, and stopping the server tests what stays
 * listed when a request fails.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;
import com.welvonor.eopen.ui.mine.AddressModifyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A customer's detail (ContactKeHuDetailActivity): profile, addresses (delete by swipe), orders and acting on them. */
@RunWith(RobolectricTestRunner.class)
public class KeHuDetailActivityTest {

	/**
	 * JUnit creates a new test instance per method, so every test has its own ShopServerRule
	 * instance.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Searches the newaddress list by mobile and parses the first entry into a
	 * ContactSupplierBean. It passes that bean as "customerbean", then idles so the screen's first
	 * load has finished before it returns.
	 */
	private KeHuDetailActivity open(JSONObject me, String mobile) {
		JSONObject found = (JSONObject) ImSession.data(shop, me, "newaddress", "pageIndex", "1", "pageNumber", "20", "search_name", mobile);
		ContactSupplierBean customer = JSON.parseObject(found.getJSONArray("list").getString(0), ContactSupplierBean.class);
		KeHuDetailActivity detail = Robolectric.buildActivity(KeHuDetailActivity.class, new Intent().putExtra("customerbean", customer)).setup().get();
		shop.idle();
		return detail;
	}

	@Test
	public void theCustomersOrderIsListedAndCanBeCancelled() {
		JSONObject me = ImSession.login(shop);
		// The empty supplier makes this an order of the merchant's own goods.
		JSONObject order = Customers.order(shop, me, "黄晓明", "13600000001", "黄浦区", "南京东路100号", "");
		KeHuDetailActivity detail = open(me, "13600000001");

		assertEquals("黄晓明", ((TextView) detail.findViewById(R.id.brand)).getText().toString());
		// The expense is 2 × 68.00 for the product plus 12 freight, giving 148.00.
		assertEquals("148.00", ((TextView) detail.findViewById(R.id.expend)).getText().toString());
		ListView orders = detail.findViewById(R.id.id_listview);
		// Position 0 of the orders list is a header, so the first order is at position 1.
		View row = orders.getAdapter().getView(1, null, orders);
		assertEquals("订单号" + order.getString("order_sn"), ((TextView) row.findViewById(R.id.orderm_num)).getText().toString());
		assertEquals("待付款", ((TextView) row.findViewById(R.id.orderstatu)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tocancle_TV).getVisibility());

		row.findViewById(R.id.tocancle_TV).performClick();
		shop.idle();

		// The store row, looked up by order_id, must now have status "4" after the cancel.
		assertEquals("4", shop.store().table("orders", "order_id").get(order.getString("order_id")).getString("status"));
		// The row is rebuilt from the adapter so the check sees the refreshed data, not the view
		// drawn before the cancel.
		row = orders.getAdapter().getView(1, null, orders);
		assertEquals("交易关闭", ((TextView) row.findViewById(R.id.orderstatu)).getText().toString());
	}

	@Test
	public void aSwipedAddressIsDeleted() {
		JSONObject me = ImSession.login(shop);
		KeHuDetailActivity detail = open(me, "13600000001");
		ListView addresses = detail.findViewById(R.id.addresslistview);
		assertEquals(2, addresses.getAdapter().getCount());

		// The swipe-and-tap on address row 1 triggers its delete.
		ImSession.swipeAndTap(addresses, 1, 1);
		shop.idle();

		assertEquals(1, addresses.getAdapter().getCount());
		// The deleted address 62002 is gone from the store, and customer 61001 keeps exactly one
		// address.
		assertNull(shop.store().table("address").get("62002"));
		assertEquals(1, shop.store().table("address").where("customer_id", "61001").size());
	}

	@Test
	public void theTabsFilterTheOrdersByState() {
		JSONObject me = ImSession.login(shop);
		Customers.order(shop, me, "黄晓明", "13600000001", "黄浦区", "南京东路100号", "");
		KeHuDetailActivity detail = open(me, "13600000001");

		detail.findViewById(R.id.done_pay_tab).performClick();
		shop.idle();

		ListView orders = detail.findViewById(R.id.id_listview);
		// The done-pay tab filter matches no order, so the list holds only its header and the
		// empty-state footer.
		assertEquals(2, orders.getAdapter().getCount()); // the header and the footer: no order waits for shipping
		assertEquals("抱歉,没有订单！", ((TextView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.no_text)).getText().toString());
	}

	@Test
	public void aDetailOpenedAgainStartsOnTheAllOrdersTab() {
		JSONObject me = ImSession.login(shop);
		Customers.order(shop, me, "黄晓明", "13600000001", "黄浦区", "南京东路100号", "");
		// The first detail screen switches to the done-pay tab and is then abandoned.
		open(me, "13600000001").findViewById(R.id.done_pay_tab).performClick();
		shop.idle();

		// A second open must list the pending order again, so the tab choice is not carried over
		// to a new screen.
		ListView orders = open(me, "13600000001").findViewById(R.id.id_listview);
		assertEquals("待付款", ((TextView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.orderstatu)).getText().toString());
	}

	@Test
	public void anAddressWhoseDeleteFailsStaysListed() {
		JSONObject me = ImSession.login(shop);
		KeHuDetailActivity detail = open(me, "13600000001");
		ListView addresses = detail.findViewById(R.id.addresslistview);
		// Stopping the server makes the delete request fail.
		shop.server().stop();

		ImSession.swipeAndTap(addresses, 1, 1);
		shop.idle();

		// Both addresses stay in the list after the delete fails.
		assertEquals(2, addresses.getAdapter().getCount());
	}

	@Test
	public void theOrdersStayListedAfterAnAddressIsEdited() {
		JSONObject me = ImSession.login(shop);
		Customers.order(shop, me, "黄晓明", "13600000001", "黄浦区", "南京东路100号", "");
		KeHuDetailActivity detail = open(me, "13600000001");
		// The swipe-and-tap on row 0 opens the address editor for a result.
		ImSession.swipeAndTap((ListView) detail.findViewById(R.id.addresslistview), 0, 0);
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddressModifyActivity editor = Robolectric.buildActivity(AddressModifyActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.et_detail_address_modify)).setText("南京东路200号");
		editor.findViewById(R.id.tv_save_address_modify).performClick();
		shop.idle();
		// The editor's result code and intent are handed back to the detail screen, as the
		// framework would on return.
		shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		// Tapping the all tab reloads the orders after the edit, and the pending order must still
		// be there.
		detail.findViewById(R.id.all_tab).performClick();
		shop.idle();

		ListView orders = detail.findViewById(R.id.id_listview);
		assertEquals("待付款", ((TextView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.orderstatu)).getText().toString());
	}

	@Test
	public void eachAddressShowsItsOwnPhone() {
		JSONObject me = ImSession.login(shop);
		// Gives address 62002 a phone different from the customer's before the screen loads.
		shop.store().table("address").get("62002").put("mobile", "13600000009");
		KeHuDetailActivity detail = open(me, "13600000001");
		ListView addresses = detail.findViewById(R.id.addresslistview);

		for (int i = 0; i < addresses.getAdapter().getCount(); i++) {
			View row = addresses.getAdapter().getView(i, null, addresses);
			String address = ((TextView) row.findViewById(R.id.adress)).getText().toString();
			// The address text is also the failure message. The row whose address ends in 漕溪北路88号
			// expects the changed phone, and every other row expects the customer's.
			assertEquals(address, address.endsWith("漕溪北路88号") ? "13600000009" : "13600000001",
					((TextView) row.findViewById(R.id.shr_number)).getText().toString());
		}
	}
}
