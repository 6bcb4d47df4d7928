/*
 * A Robolectric test covers a supplier's message list. It inserts an expired coupon-campaign
 * message into the store and opens the list with the supplier id in the "type" extra. Rows are
 * found by title, and the test checks that a news row opens a web page on the server while the
 * coupon row reports the campaign as ended.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;
import com.welvonor.eopen.ui.message.MessageWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** A supplier's messages: news open their page; an ended coupon campaign says so. */
@RunWith(RobolectricTestRunner.class)
public class SuppliersMsgActivityTest {

	/**
	 * Each test instance gets its own ShopServerRule instance from JUnit.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void aNewsMessageOpensItsPageAndAnEndedCouponCampaignSaysSo() {
		ImSession.login(shop);
		// The message's act_info ended on 2020-01-01, before the test runs, so the campaign counts
		// as over.
		shop.store().table("message").insert(ShopServer.obj("merchant_id", "100", "type", "0", "owner_id", "9001", "sub_type", "12",
				"title", "满100减10", "content", "全场茶叶", "create_date", "2020-01-02 10:00:00", "is_read", "0",
				"act_info", ShopServer.obj("fill", "100", "subtract", "10", "start_time", "2019-12-01 00:00:00", "end_time", "2020-01-01 00:00:00")));
		SuppliersMsgActivity msgs = Robolectric.buildActivity(SuppliersMsgActivity.class,
				new Intent().putExtra("type", "9001").putExtra("title", "绿源茶业")).setup().get();
		shop.idle();

		ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		View news = null;
		View coupon = null;
		// Rows are matched by title rather than position, so the order of messages in the list
		// does not matter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = v.findViewById(R.id.title);
			if (t != null && "绿源茶业春茶预售".equals(t.getText().toString())) {
				news = v;
			} else if (t != null && "满100减10".equals(t.getText().toString())) {
				coupon = v;
			}
		}
		// A title that was not found leaves its view null, and the test then fails here on the
		// null. The coupon line is built from fill 100 and subtract 10.
		assertEquals("满100减10元", ((TextView) coupon.findViewById(R.id.pluse)).getText().toString());
		coupon.findViewById(R.id.item).performClick();
		// Tapping an ended campaign shows the alert instead of opening anything.
		assertEquals("该优惠券活动已结束", ImSession.alert());

		news.findViewById(R.id.item).performClick();
		Intent page = shadowOf(msgs).getNextStartedActivity();
		assertEquals(MessageWebViewActivity.class.getName(), page.getComponent().getClassName());
		// Seven characters past the base URL is exactly the length of "/files/", so the page URL
		// must point under the server's files path.
		assertEquals(shop.server().baseUrl() + "/files/", page.getStringExtra("url").substring(0, shop.server().baseUrl().length() + 7));
	}
}
