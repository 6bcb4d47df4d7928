/*
 * Tests the screens where a group's creator removes members. Each test builds a group through
 * ImSession calls against the ShopServerRule server and opens the delete screen or its search
 * screen. It then taps rows and the confirm button and reads the server's im_group table to see
 * who remains. myGroup must run first, because both me and group stay null until it does.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The creator removes ticked members, from the member list or from a search of it. */
@RunWith(RobolectricTestRunner.class)
public class RongYunGroupChatDeleActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private JSONObject me;
	private String group;

	/**
	 * Logs in and creates a group named 茶友群, sending an empty group_id and keeping the id the
	 * server returns. It then adds users 20001, 20002 and 20003, so the assertions below count
	 * four members including the creator.
	 */
	private void myGroup() {
		me = ImSession.login(shop);
		group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		ImSession.data(shop, me, "group_add_user", "group_id", group, "user_id", "20001,20002,20003");
	}

	/**
	 * Reads the members array straight from the server store by group_id, not through the screen,
	 * so it shows what the removal really did.
	 */
	private JSONArray membersLeft() {
		return shop.store().table("im_group", "group_id").get(group).getJSONArray("members");
	}

	@Test
	public void tickedMembersAreRemoved() {
		myGroup();
		JSONObject info = (JSONObject) ImSession.data(shop, me, "get_group_info", "group_id", group);
		// The member list the screen starts from is parsed from the user_list string of
		// get_group_info and passed as a serializable ArrayList extra.
		ArrayList<RongYunQueryGroupMemberBean> members = new ArrayList<>(JSON.parseArray(info.getString("user_list"), RongYunQueryGroupMemberBean.class));
		RongYunGroupChatDeleActivity dele = Robolectric.buildActivity(RongYunGroupChatDeleActivity.class,
				new Intent().putExtra("groupMemberList", members).putExtra("group_id", group)).setup().get();
		ListView list = dele.findViewById(R.id.rongyunmemberdele_list);

		// The expected result (two left, 20002 second) fits row 0 being a header and rows 1 to 4
		// being the creator, 20001, 20002 and 20003. Ticking rows 2 and 4 therefore removes 20001
		// and 20003.
		list.getAdapter().getView(2, null, list).findViewById(R.id.rl_groupmemberdelete_item).performClick();
		list.getAdapter().getView(4, null, list).findViewById(R.id.rl_groupmemberdelete_item).performClick();
		// add_LL confirms. shop.idle() lets the pending server request finish before the store is
		// read.
		dele.findViewById(R.id.add_LL).performClick();
		shop.idle();

		JSONArray left = membersLeft();
		assertEquals(2, left.size());
		assertEquals("20002", left.getJSONObject(1).getString("user_id"));
		assertTrue(dele.isFinishing());
	}

	@Test
	public void aSearchOfTheMembersRemovesOnlyTheTickedOnes() {
		myGroup();
		RongYunGroupChatDeleSearchActivity search = Robolectric.buildActivity(RongYunGroupChatDeleSearchActivity.class,
				new Intent().putExtra("group_id", group)).setup().get();

		((EditText) search.findViewById(R.id.dele_ET)).setText("王");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.dele_listview);
		assertEquals(1, list.getAdapter().getCount());
		// Confirming before any row is ticked only shows the failure alert and removes nobody.
		search.findViewById(R.id.add_LL).performClick();
		assertEquals("删除失败", ImSession.alert());
		// Ticking the single hit for 王 and confirming removes one of four members, leaving three.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_groupmemberdelete_item).performClick();
		search.findViewById(R.id.add_LL).performClick();
		shop.idle();

		assertEquals(3, membersLeft().size());
	}
}
