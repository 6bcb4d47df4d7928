/*
 * Drives the screen that searches for members to add to a group, against the rule's shop server.
 * Each test creates its group through ImSession and starts the activity with that group_id extra.
 * It then searches a phone-number prefix and ticks rows before adding them. Each network step is
 * followed by shop.idle(), so the server's replies are delivered before the assertions read the
 * adapter or the stored group.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching partners to add to a group: only the ticked ones are added; an empty search is refused. */
@RunWith(RobolectricTestRunner.class)
public class RongYunMemberSearchActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void onlyTheTickedResultsJoinTheGroup() {
		JSONObject me = ImSession.login(shop);
		// The group is created on the server first, so the id returned by the rygroup call can be
		// passed to the screen as its group_id extra.
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		RongYunMemberSearchActivity search = Robolectric.buildActivity(RongYunMemberSearchActivity.class,
				new Intent().putExtra("group_id", group)).setup().get();

		((EditText) search.findViewById(R.id.order_ET)).setText("139000000");
		search.findViewById(R.id.search_TV).performClick();
		// Without this idle the search reply would not have arrived, and the adapter would still
		// be empty when its count is read.
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		assertEquals(6, list.getAdapter().getCount());
		// Only the row at position 1 is ticked. The group's stored member list is then expected to
		// grow to two entries, the second being user 20002.
		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_groupmemberdelete_item).performClick();
		search.findViewById(R.id.add_LL).performClick();
		shop.idle();

		JSONArray members = shop.store().table("im_group", "group_id").get(group).getJSONArray("members");
		assertEquals(2, members.size());
		assertEquals("20002", members.getJSONObject(1).getString("user_id"));
	}

	@Test
	public void selectAllLeavesOutThoseAlreadyInTheGroup() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		// User 20001 is put in the group before the screen opens, so select-all must leave that
		// user out. The same search gives six results, six minus this one gives the expected count
		// of five.
		ImSession.data(shop, me, "group_add_user", "group_id", group, "user_id", "20001");
		RongYunMemberSearchActivity search = Robolectric.buildActivity(RongYunMemberSearchActivity.class,
				new Intent().putExtra("group_id", group)).setup().get();

		((EditText) search.findViewById(R.id.order_ET)).setText("139000000");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		search.findViewById(R.id.all_check).performClick();

		assertEquals("5", ((TextView) search.findViewById(R.id.supplys_num)).getText().toString());
	}

	@Test
	public void anEmptySearchIsRefused() {
		ImSession.login(shop);
		RongYunMemberSearchActivity search = Robolectric.buildActivity(RongYunMemberSearchActivity.class,
				new Intent().putExtra("group_id", "1")).setup().get();

		// No text is entered and no idle follows, so the refusal alert is expected without waiting
		// on the server.
		search.findViewById(R.id.search_TV).performClick();

		assertEquals("查询内容不能为空", ImSession.alert());
	}
}
