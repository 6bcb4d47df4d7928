/*
 * Robolectric tests cover the WeChat customer screens. They check the friend list and search, a
 * friend's summary with its chat and help links, the basic info with its call button, and the list
 * of followed accounts. Each test logs in through ImSession, sometimes edits the server store
 * first, and builds the activity. It then calls shop.idle() before reading views. Where one screen
 * opens the next, the started intent is fed into buildActivity, so the next screen gets the extras
 * the real flow would pass.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** WeChat customers: the list and search, a customer's summary and chat, basic info with a call, the accounts they follow. */
@RunWith(RobolectricTestRunner.class)
public class ContactWxActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test has its own ShopServerRule instance.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void aFriendOfTheListOpensTheSummaryWhoseChatGoesToWeChat() {
		ImSession.login(shop);
		ContactWxActivity friends = Robolectric.buildActivity(ContactWxActivity.class).setup().get();
		shop.idle();
		ListView list = friends.findViewById(R.id.id_listview);
		// Position 0 is the search header, so the three friends are positions 1 to 3.
		assertEquals(4, list.getAdapter().getCount()); // the search header and three friends
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小鹿", ((TextView) row.findViewById(R.id.wx_name)).getText().toString());
		row.findViewById(R.id.item).performClick();
		Intent open = shadowOf(friends).getNextStartedActivity();
		// The row tap passes the friend's unite_user_id, 50001, which the summary screen then
		// loads.
		assertEquals("50001", open.getStringExtra("unite_user_id"));

		ContactWXKeHuDetailActivity detail = Robolectric.buildActivity(ContactWXKeHuDetailActivity.class, open).setup().get();
		shop.idle();
		assertEquals("2", ((TextView) detail.findViewById(R.id.tv_ordernum)).getText().toString());
		// The summary shows two orders and the spend formatted with two decimals, "456.00".
		assertEquals("456.00", ((TextView) detail.findViewById(R.id.tv_costnum)).getText().toString());
		assertEquals("连接中", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
		detail.findViewById(R.id.rl_wxchat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		// The chat target is the friend's id with the prefix "UNITEUSER_", not the bare 50001.
		assertEquals("UNITEUSER_50001", chat.getData().getQueryParameter("targetId"));
		// Tapping the connection state text opens the help screen.
		detail.findViewById(R.id.tv_state).performClick();
		assertEquals(ContactWxKeHuHelpActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBasicInfoCallsTheCustomerAndListsTheAccountsTheyFollow() {
		ImSession.login(shop);
		ContactWxKeHuInfoActivity info = Robolectric.buildActivity(ContactWxKeHuInfoActivity.class,
				new Intent().putExtra("unite_user_id", "50001")).setup().get();
		shop.idle();
		assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
		// tv_num is "2", matching the two accounts listed on the followed-accounts screen below.
		assertEquals("2", ((TextView) info.findViewById(R.id.tv_num)).getText().toString());

		info.findViewById(R.id.iv_phone).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		// The call uses ACTION_CALL with a tel: URI, so it dials directly rather than opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000001", call.getDataString());

		info.findViewById(R.id.rl_oa).performClick();
		// The followed-accounts screen is built from the intent the info screen started, so it
		// loads the same customer.
		ContactWxKeHuOaActivity oa = Robolectric.buildActivity(ContactWxKeHuOaActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		shop.idle();
		ListView accounts = oa.findViewById(R.id.id_listview);
		assertEquals(2, accounts.getAdapter().getCount());
		// Position 1 is the second followed account; no header row is counted here.
		assertEquals("海岸服饰", ((TextView) accounts.getAdapter().getView(1, null, accounts).findViewById(R.id.tv_pn_name)).getText().toString());
	}

	@Test
	public void theFollowedAccountsLoadTheirNextPageOnce() {
		ImSession.login(shop);
		JSONArray auths = shop.store().table("im_wxfriend").find("unite_user_id", "50001").getJSONArray("auths");
		// i from 3 to 25 adds 23 accounts, named to follow the fixture's two, for 25 in all.
		for (int i = 3; i <= 25; i++) {
			auths.add(ShopServer.obj("nick_name", "公众号" + i, "head_img", "im-3.png", "add_time", "2024-10-06 10:00:00"));
		}
		ContactWxKeHuInfoActivity info = Robolectric.buildActivity(ContactWxKeHuInfoActivity.class,
				new Intent().putExtra("unite_user_id", "50001")).setup().get();
		shop.idle();
		info.findViewById(R.id.rl_oa).performClick();
		ContactWxKeHuOaActivity oa = Robolectric.buildActivity(ContactWxKeHuOaActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		shop.idle();

		oa.onLoadMore();
		shop.idle();

		ListView accounts = oa.findViewById(R.id.id_listview);
		// 25 rows after a single onLoadMore means the second page was appended once, with no rows
		// repeated.
		assertEquals(25, accounts.getAdapter().getCount());
		// The last row, index 24, must be the last account added, "公众号25".
		assertEquals("公众号25", ((TextView) accounts.getAdapter().getView(24, null, accounts).findViewById(R.id.tv_pn_name)).getText().toString());
	}

	@Test
	public void aCustomerWithoutAPhoneIsNotCalled() {
		ImSession.login(shop);
		ContactWxKeHuInfoActivity info = Robolectric.buildActivity(ContactWxKeHuInfoActivity.class,
				new Intent().putExtra("unite_user_id", "50002")).setup().get();
		shop.idle();

		info.findViewById(R.id.iv_phone).performClick();

		// Customer 50002 has no phone, so tapping the phone icon must start no activity at all.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void theSearchFindsAFriendByNicknameAndRefusesAnEmptyQuery() {
		ImSession.login(shop);
		WxSearchActivity search = Robolectric.buildActivity(WxSearchActivity.class).setup().get();

		search.findViewById(R.id.search_TV).performClick();
		// An empty query is refused with the alert before any text is entered.
		assertEquals("查询内容不能为空", ImSession.alert());

		((EditText) search.findViewById(R.id.order_ET)).setText("晴天");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		// "晴天" matches one friend, and the search list has no header, so the match is at position
		// 0.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
		assertEquals("50003", shadowOf(search).getNextStartedActivity().getStringExtra("unite_user_id"));
	}

	@Test
	public void aReusedRowShowsNoNameForAFriendWithoutOne() {
		ImSession.login(shop);
		// Empties friend 50003's nickname in the store before the list loads.
		shop.store().table("im_wxfriend").find("unite_user_id", "50003").put("user_nick", "");
		ContactWxActivity friends = Robolectric.buildActivity(ContactWxActivity.class).setup().get();
		shop.idle();
		ListView list = friends.findViewById(R.id.id_listview);

		// Row 1's view is passed back as the convertView for row 3. Row 3 must then clear the old
		// name "小鹿", and its click must target 50003 rather than the friend the view first showed.
		View row = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);

		assertEquals("", ((TextView) row.findViewById(R.id.wx_name)).getText().toString());
		row.findViewById(R.id.item).performClick();
		assertEquals("50003", shadowOf(friends).getNextStartedActivity().getStringExtra("unite_user_id"));
	}
}
