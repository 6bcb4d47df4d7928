/*
 * Covers the my-groups list and the group-name search screen, each fed by groups the logged-in
 * user creates on the rule's shop server. Two tests start a load-more and then interrupt it before
 * its reply is released, either by pausing and resuming the list screen or by running a new
 * search. They check that the pending page does not leak into what is shown. Adapters are read
 * directly through getView, so a header row counts toward getCount.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My groups, and a search of them by name; a group opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class RongYunMyGroupActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void myGroupsAreListedAndOpenTheirChat() {
		JSONObject me = ImSession.login(shop);
		String tea = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		ImSession.data(shop, me, "rygroup", "group_name", "服饰群", "group_id", "");
		RongYunMyGroupActivity groups = Robolectric.buildActivity(RongYunMyGroupActivity.class).setup().get();
		shop.idle();

		ListView list = groups.findViewById(R.id.rongyunchat_list);
		assertEquals(3, list.getAdapter().getCount()); // search header and two groups
		// Index 1 skips the search header. The first group created is expected in the first group
		// row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("茶友群", ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString());
		row.findViewById(R.id.rl_group_item).performClick();

		// A row click is expected to start an activity whose data URI carries the group
		// conversation path and the group id as targetId.
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals("/conversation/group", chat.getData().getPath());
		assertEquals(tea, chat.getData().getQueryParameter("targetId"));
	}

	@Test
	public void comingBackWhileTheNextPageIsPendingShowsTheFirstPageOnce() {
		JSONObject me = ImSession.login(shop);
		// Twenty-five groups are more than one page. The 21 rows expected below are the header
		// plus a first page of twenty.
		for (int i = 1; i <= 25; i++) {
			ImSession.data(shop, me, "rygroup", "group_name", "群" + i, "group_id", "");
		}
		ActivityController<RongYunMyGroupActivity> screen = Robolectric.buildActivity(RongYunMyGroupActivity.class).setup();
		shop.idle();
		ListView list = screen.get().findViewById(R.id.rongyunchat_list);
		assertEquals(21, list.getAdapter().getCount()); // search header and the first page

		// onLoadMore is called directly, and pause/resume runs before idle, so the next-page reply
		// is still queued when the screen comes back.
		screen.get().onLoadMore();
		screen.pause().resume();
		shop.idle();

		// Still 21 rows, with the first group at index 1. After resuming, the list holds the first
		// page once: the queued page is not appended and the first page is not duplicated.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("群1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_group_name)).getText().toString());
	}

	@Test
	public void theSearchFindsGroupsByNameAndRefusesAnEmptyOne() {
		JSONObject me = ImSession.login(shop);
		ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		ImSession.data(shop, me, "rygroup", "group_name", "服饰群", "group_id", "");
		RongYunMyGroupSearchActivity search = Robolectric.buildActivity(RongYunMyGroupSearchActivity.class).setup().get();

		// The empty query is checked first, with no idle, before any text has been typed.
		search.findViewById(R.id.search_TV).performClick();
		assertEquals("输入为空", ImSession.alert());

		((EditText) search.findViewById(R.id.group_ET)).setText("服饰");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.rongyunchat_list);
		// This list has no header: one row for the single group whose name contains the query.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("服饰群", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_group_name)).getText().toString());
	}

	@Test
	public void aNewSearchWhileTheNextPageIsPendingShowsOnlyItsOwnGroups() {
		JSONObject me = ImSession.login(shop);
		// Twenty-five groups match the first query, enough to leave a further page to load. The
		// one group added after them matches only the second query.
		for (int i = 1; i <= 25; i++) {
			ImSession.data(shop, me, "rygroup", "group_name", "茶友群" + i, "group_id", "");
		}
		ImSession.data(shop, me, "rygroup", "group_name", "服饰群", "group_id", "");
		RongYunMyGroupSearchActivity search = Robolectric.buildActivity(RongYunMyGroupSearchActivity.class).setup().get();
		EditText name = search.findViewById(R.id.group_ET);
		name.setText("茶友");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();

		// The new search is issued while the first query's load-more reply is still pending, and
		// the same idle releases both.
		search.onLoadMore();
		name.setText("服饰");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();

		ListView list = search.findViewById(R.id.rongyunchat_list);
		// Exactly one row: nothing from the first query's pages survives the new search.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("服饰群", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_group_name)).getText().toString());
	}
}
