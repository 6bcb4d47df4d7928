/*
 * Tests the full member list of a group and its search screen. The list screen gets its members as
 * an extra parsed from get_group_info. The search screen gets only the group_id and asks the
 * server itself once the search button is pressed. Tapping a member row starts
 * RongYunGroupMemberDetailActivity with that member's id.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

/** All members of a group, and a search of them; a member opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class RongYunGroupMemberMoreActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void allMembersAreListedAndOpenTheirProfile() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		// The group holds the creator plus 20001 and 20002, three members behind the search
		// header.
		ImSession.data(shop, me, "group_add_user", "group_id", group, "user_id", "20001,20002");
		JSONObject info = (JSONObject) ImSession.data(shop, me, "get_group_info", "group_id", group);
		ArrayList<RongYunQueryGroupMemberBean> members = new ArrayList<>(JSON.parseArray(info.getString("user_list"), RongYunQueryGroupMemberBean.class));
		RongYunGroupMemberMoreActivity more = Robolectric.buildActivity(RongYunGroupMemberMoreActivity.class,
				new Intent().putExtra("groupMemberList", members).putExtra("group_id", group)).setup().get();
		ListView list = more.findViewById(R.id.rongyunmember_list);
		assertEquals(4, list.getAdapter().getCount()); // search header and three members

		// Position 3 is the last member row, expected to be 李强 with id 20002.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("李强", ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
		row.findViewById(R.id.rl_member_item).performClick();

		Intent profile = shadowOf(more).getNextStartedActivity();
		assertEquals(RongYunGroupMemberDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("20002", profile.getStringExtra("user_id"));
	}

	@Test
	public void aSearchFindsMembersByName() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		ImSession.data(shop, me, "group_add_user", "group_id", group, "user_id", "20001,20002");
		RongYunGroupMemberMoreSearchActivity search = Robolectric.buildActivity(RongYunGroupMemberMoreSearchActivity.class,
				new Intent().putExtra("group_id", group)).setup().get();

		((EditText) search.findViewById(R.id.member_ET)).setText("芳");
		// Pressing search_TV sends the query; the idle lets the reply arrive before the list is
		// read.
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();

		ListView list = search.findViewById(R.id.search_list);
		// The first hit for 芳 is expected to be 王芳.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
	}
}
