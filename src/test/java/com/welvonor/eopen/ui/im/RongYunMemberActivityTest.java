/*
 * Tests the partner picker used to build groups. With a real group_id, ticked partners are added
 * to that group on the server. With isCreatGroup and a private chat partner, a new group is made
 * and opened. With an empty group_id alone, the picks go back to the caller as result code 61 with
 * a comma-joined user_ids string. The list has a search header at position 0 and a footer at the
 * last position, and tick() and the footer checks rely on that layout.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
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

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Picking partners for a group: add to a group, make a group from a private chat, or hand the picks back to a new group. */
@RunWith(RobolectricTestRunner.class)
public class RongYunMemberActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Idles after setup so the partner list the screen loads on start is filled before rows are
	 * read.
	 */
	private RongYunMemberActivity open(Intent intent) {
		RongYunMemberActivity pick = Robolectric.buildActivity(RongYunMemberActivity.class, intent).setup().get();
		shop.idle();
		return pick;
	}

	/** Taps the row of the partner (the list has the search header at 0). */
	private static View tick(RongYunMemberActivity pick, String name) {
		// The loop skips position 0 (the header) and the last position (the footer the refresh
		// test reads). Rows are matched when their name starts with the given name followed by an
		// opening parenthesis, so a bare name never matches another name that only begins with it.
		// A name with no row fails the test with an AssertionError.
		ListView list = pick.findViewById(R.id.listview);
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_member_name)).getText().toString().startsWith(name + "(")) {
				row.findViewById(R.id.item).performClick();
				return row;
			}
		}
		throw new AssertionError("no partner " + name);
	}

	/**
	 * Collects member ids into a set, so the check ignores order and repeats.
	 */
	private static Set<String> members(ShopServerRule shop, String group) {
		Set<String> ids = new HashSet<>();
		JSONArray m = shop.store().table("im_group", "group_id").get(group).getJSONArray("members");
		for (int i = 0; i < m.size(); i++) {
			ids.add(m.getJSONObject(i).getString("user_id"));
		}
		return ids;
	}

	@Test
	public void tickedPartnersJoinTheGroupAndMembersCannotBeTickedAgain() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		// 20001 (王芳) is already a member before the picker opens.
		ImSession.data(shop, me, "group_add_user", "group_id", group, "user_id", "20001");
		RongYunMemberActivity pick = open(new Intent().putExtra("group_id", group));

		View member = tick(pick, "王芳");
		// Tapping an existing member hides that row's checkbox instead of ticking it. Ticking 李强
		// checks it, so the count shows 1.
		assertEquals(View.INVISIBLE, member.findViewById(R.id.goods_check).getVisibility());
		assertTrue(((CheckBox) tick(pick, "李强").findViewById(R.id.goods_check)).isChecked());
		assertEquals("1", ((TextView) pick.findViewById(R.id.supplys_num)).getText().toString());
		pick.findViewById(R.id.add_LL).performClick();
		shop.idle();

		// After confirming, the group holds the creator 102, the earlier member 20001 and the
		// newly ticked 20002.
		assertEquals(new HashSet<>(java.util.Arrays.asList("102", "20001", "20002")), members(shop, group));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void aPrivateChatPartnerAndThePickedOnesFormANewGroupThatOpens() {
		ImSession.login(shop);
		// An empty group_id with isCreatGroup and a private chat partner means a new group is made
		// from that partner plus the picks.
		RongYunMemberActivity pick = open(new Intent().putExtra("group_id", "").putExtra("isCreatGroup", true)
				.putExtra("private_person_id", "20002").putExtra("private_person_name", "李强"));

		ListView list = pick.findViewById(R.id.listview);
		// The private partner 李强 is left out of the list: three partners plus header and footer
		// give five rows.
		assertEquals(3 + 2, list.getAdapter().getCount()); // 王芳, 赵磊, 张敏 (not 李强) between header and footer
		tick(pick, "王芳");
		pick.findViewById(R.id.add_LL).performClick();
		shop.idle();

		// The new group is named by joining the picked name and the private partner's name with a
		// comma, here 王芳,李强. Its members are the creator and both users.
		JSONObject group = shop.store().table("im_group", "group_id").find("group_name", "王芳,李强");
		assertEquals(new HashSet<>(java.util.Arrays.asList("102", "20001", "20002")), members(shop, group.getString("group_id")));
		Intent open = shadowOf(pick).getNextStartedActivity();
		assertEquals(group.getString("group_id"), open.getData().getQueryParameter("targetId"));
	}

	@Test
	public void forAGroupNotYetMadeThePicksGoBackToTheCaller() {
		ImSession.login(shop);
		// An empty group_id without isCreatGroup means no group is made: the picks are only
		// returned.
		RongYunMemberActivity pick = open(new Intent().putExtra("group_id", ""));

		tick(pick, "张敏");
		pick.findViewById(R.id.add_LL).performClick();

		// 张敏 is user 20003, returned with code 61, and the store stays empty.
		assertEquals(61, shadowOf(pick).getResultCode());
		assertEquals("20003", shadowOf(pick).getResultIntent().getStringExtra("user_ids"));
		assertEquals(0, shop.store().table("im_group", "group_id").size());
	}

	@Test
	public void selectAllAfterAPickByHandHandsBackEachPartnerOnce() {
		ImSession.login(shop);
		RongYunMemberActivity pick = open(new Intent().putExtra("group_id", ""));

		tick(pick, "张敏");
		// Select-all after a tick by hand must not list 张敏 twice. The ids in user_ids are checked
		// to be distinct, and the count label must equal their number.
		pick.findViewById(R.id.all_check).performClick();
		pick.findViewById(R.id.add_LL).performClick();

		String[] ids = shadowOf(pick).getResultIntent().getStringExtra("user_ids").split(",");
		assertEquals(new HashSet<>(java.util.Arrays.asList(ids)).size(), ids.length);
		assertEquals(String.valueOf(ids.length), ((TextView) pick.findViewById(R.id.supplys_num)).getText().toString());
	}

	@Test
	public void aPullToRefreshWithoutPartnerGroupsSaysThereAreNone() {
		JSONObject me = ImSession.login(shop);
		// Deletes every partner row of the logged-in merchant first, so the refresh finds no
		// partner groups.
		shop.store().table("im_partner").removeIf(p -> me.getString("merchant_id").equals(p.getString("merchant_id")));
		RongYunMemberActivity pick = open(new Intent().putExtra("group_id", "").putExtra("isCreatGroup", true)
				.putExtra("private_person_id", "20002").putExtra("private_person_name", "李强"));

		// onRefresh is called directly. The main looper is then run three seconds ahead so any
		// delayed work it posted has finished before the footer is read.
		pick.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		ListView list = pick.findViewById(R.id.listview);
		// The last adapter position is the footer, whose no_RL shows the empty message.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.no_RL).getVisibility());
		assertEquals("抱歉,没有！", ((TextView) footer.findViewById(R.id.no_text)).getText().toString());
	}

	@Test
	public void forAGroupNotYetMadeThePicksOfTheSearchGoBackToTheCaller() {
		ImSession.login(shop);
		RongYunMemberActivity pick = open(new Intent().putExtra("group_id", ""));

		ListView list = pick.findViewById(R.id.listview);
		// Tapping the search header starts RongYunMemberSearchActivity for a result. Robolectric
		// does not run it, so the test builds it from that intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.search_middle_LL).performClick(); // the search header
		Intent searching = shadowOf(pick).getNextStartedActivityForResult().intent;
		RongYunMemberSearchActivity search = Robolectric.buildActivity(RongYunMemberSearchActivity.class, searching).setup().get();
		((EditText) search.findViewById(R.id.order_ET)).setText("张敏");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView found = search.findViewById(R.id.id_listview);
		// Ticks the first hit for 张敏 in the search screen.
		found.getAdapter().getView(0, null, found).findViewById(R.id.rl_groupmemberdelete_item).performClick();
		search.findViewById(R.id.add_LL).performClick();
		// The search screen's result code and intent are fed back to the picker, which is expected
		// to pass them on as its own code 61 result with user_ids 20003 and then finish.
		shadowOf(pick).receiveResult(searching, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

		assertEquals(61, shadowOf(pick).getResultCode());
		assertEquals("20003", shadowOf(pick).getResultIntent().getStringExtra("user_ids"));
		assertTrue(pick.isFinishing());
	}
}
