/*
 * Tests creating a group. The test fakes the rename and member picker results that the create
 * screen receives, presses create, and then polls the server store until the group row appears. It
 * checks the creator, the member count, the uploaded logo and the group conversation the screen
 * opens. Opening ShopMainActivity after login comes first in the first two tests, which need it
 * for the logo path; the no-name test skips it.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.ShopMainActivity;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Creating a group chat: its name (from the rename screen), its members (from the picker), a logo made of their pictures. */
@RunWith(RobolectricTestRunner.class)
public class RongYunGroupCreatActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void aMerchantWithoutAPortraitCreatesANamedGroupOfPickedMembersWithALogo() throws Exception {
		ImSession.login(shop);
		// the shop tab, shown after every login, keeps the merchant's portrait (the server's placeholder: none was set)
		Robolectric.buildActivity(ShopMainActivity.class).setup();
		shop.idle();
		RongYunGroupCreatActivity create = Robolectric.buildActivity(RongYunGroupCreatActivity.class).setup().get();
		shop.idle();

		// The rename screen is checked to be the editor, and its answer is faked with code 60 and
		// getGroupchatname.
		create.findViewById(R.id.rl_groupname).performClick();
		Intent rename = shadowOf(create).getNextStartedActivity();
		assertEquals(RongYunGroupChatUpdateActivity.class.getName(), rename.getComponent().getClassName());
		shadowOf(create).receiveResult(rename, 60, new Intent().putExtra("getGroupchatname", "春茶分销群"));
		create.findViewById(R.id.tv_groupchat_add).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(RongYunMemberActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<RongYunQueryGroupMemberBean> members = new ArrayList<>();
		// Two picked members are built by hand, each with a logo URL served by the test server, so
		// the logo can be made from their pictures.
		for (String[] p : new String[][] { { "20002", "李强", "im-2.png" }, { "20001", "王芳", "im-1.png" } }) {
			RongYunQueryGroupMemberBean m = new RongYunQueryGroupMemberBean();
			m.setUser_id(p[0]);
			m.setUser_name(p[1]);
			m.setLogo(shop.server().fileUrl(p[2]));
			members.add(m);
		}
		// The picker's answer is faked with code 61, the comma-joined user_ids and the member
		// beans under getGroupMemberList.
		shadowOf(create).receiveResult(pick, 61, new Intent().putExtra("user_ids", "20002,20001").putExtra("getGroupMemberList", members));
		// The label counts only the two picked members; note its space before the parenthesis,
		// unlike the detail screen's label.
		assertEquals("全部群成员 (2)", ((TextView) create.findViewById(R.id.tv_allnum)).getText().toString());

		create.findViewById(R.id.right_RL).performClick();
		JSONObject group = null;
		// Polls up to 300 rounds of a 10 ms sleep plus idle, about three seconds, stopping as soon
		// as a row named 春茶分销群 appears. If none appears, group stays null and assertNotNull fails.
		for (int i = 0; i < 300 && group == null; i++) {
			Thread.sleep(10);
			shop.idle();
			group = shop.store().table("im_group", "group_id").find("group_name", "春茶分销群");
		}
		// One more idle after the row shows up lets the screen handle the server's reply, so the
		// conversation it opens is in the started intents.
		shop.idle();

		assertNotNull(group);
		// 102 is the logged-in merchant. The three members are that creator plus the two picked.
		assertEquals("102", group.getString("create_id"));
		// The logo must be a file stored on the test server, found by the /files/ prefix of its
		// URL.
		assertTrue(group.getString("group_logo").startsWith(shop.server().baseUrl() + "/files/"));
		JSONArray in = group.getJSONArray("members");
		assertEquals(3, in.size());
		Intent open = shadowOf(create).getNextStartedActivity();
		// The group chat opens through a URI whose path is /conversation/group and whose targetId
		// is the new group's id.
		assertEquals("/conversation/group", open.getData().getPath());
		assertEquals(group.getString("group_id"), open.getData().getQueryParameter("targetId"));
		assertTrue(create.isFinishing());
	}

	@Test
	public void aGroupWithoutPickedMembersGetsALogoToo() throws Exception {
		ImSession.login(shop);
		Robolectric.buildActivity(ShopMainActivity.class).setup();
		shop.idle();
		RongYunGroupCreatActivity create = Robolectric.buildActivity(RongYunGroupCreatActivity.class).setup().get();
		shop.idle();
		create.findViewById(R.id.rl_groupname).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 60, new Intent().putExtra("getGroupchatname", "春茶群"));

		// With no members picked, creation still produces a logo stored under /files/, so the logo
		// does not depend on picked pictures.
		create.findViewById(R.id.right_RL).performClick();
		JSONObject group = null;
		for (int i = 0; i < 300 && group == null; i++) {
			Thread.sleep(10);
			shop.idle();
			group = shop.store().table("im_group", "group_id").find("group_name", "春茶群");
		}

		assertNotNull(group);
		assertTrue(group.getString("group_logo").startsWith(shop.server().baseUrl() + "/files/"));
	}

	@Test
	public void aGroupNeedsAName() {
		ImSession.login(shop);
		RongYunGroupCreatActivity create = Robolectric.buildActivity(RongYunGroupCreatActivity.class).setup().get();
		shop.idle();

		// Pressing create with no name set must refuse. The main looper is idled so the alert
		// posted to it is shown before it is read.
		create.findViewById(R.id.right_RL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The expected alert text starts with a space. The store stays empty and the screen stays
		// open.
		assertEquals(" 群名不能为空", ImSession.alert());
		assertEquals(0, shop.store().table("im_group", "group_id").size());
		assertFalse(create.isFinishing());
	}
}
