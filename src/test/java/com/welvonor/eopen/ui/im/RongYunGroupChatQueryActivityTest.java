/*
 * Tests the group detail screen opened with a group_id and title. It covers the member grid and
 * count, the rename handed back from the editor, a reload broadcast, and the mute and pin switches
 * against the RongIMClient conversation. It also covers dismissing as creator and leaving as a
 * plain member. Results are checked in the server store and in the intents the screen starts.
 * Every test first sets me and group, then calls open(), which idles so the group info loaded at
 * start-up is in place before any view is read.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.view.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** A group's data: members, do-not-disturb and pin, rename (creator), dismiss (creator) or leave (member). */
@RunWith(RobolectricTestRunner.class)
public class RongYunGroupChatQueryActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private JSONObject me;
	private String group;

	/**
	 * The idle after setup lets the screen's initial request for the group info complete, so the
	 * grid and labels are filled when the test reads them.
	 */
	private RongYunGroupChatQueryActivity open() {
		RongYunGroupChatQueryActivity q = Robolectric.buildActivity(RongYunGroupChatQueryActivity.class,
				new Intent().putExtra("group_id", group).putExtra("title", "茶友群")).setup().get();
		shop.idle();
		return q;
	}

	/**
	 * Makes the logged-in user creator of a group with 20001 and 20002, three members in all,
	 * matching the 全部群成员(3) label checked below.
	 */
	private void myGroupWithTwoPartners() {
		me = ImSession.login(shop);
		group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		ImSession.data(shop, me, "group_add_user", "group_id", group, "user_id", "20001,20002");
	}

	@Test
	public void theCreatorSeesTheMembersAndRenamesTheGroup() {
		myGroupWithTwoPartners();
		RongYunGroupChatQueryActivity q = open();

		assertEquals("全部群成员(3)", ((TextView) q.findViewById(R.id.tv_allnum)).getText().toString());
		GridView grid = q.findViewById(R.id.mv_groupmember);
		assertEquals(3, grid.getAdapter().getCount());
		// Because the logged-in user created the group, the button offers dismissal and the member
		// delete entry is visible; the member test below expects the opposite.
		assertEquals("解除该群", ((Button) q.findViewById(R.id.bt_name)).getText().toString());
		assertEquals(View.VISIBLE, q.findViewById(R.id.tv_groupchat_delete).getVisibility());

		q.findViewById(R.id.rl_groupname).performClick();
		Intent rename = shadowOf(q).getNextStartedActivity();
		// The editor's answer is faked with result code 60 and the getGroupchatname extra, the
		// same code and key RongYunGroupChatUpdateActivityTest checks the editor sends.
		shadowOf(q).receiveResult(rename, 60, new Intent().putExtra("getGroupchatname", "茶友总群"));
		// right_RL sends the new name to the server; afterwards the store holds 茶友总群 and the
		// screen finishes.
		q.findViewById(R.id.right_RL).performClick();
		shop.idle();

		assertEquals("茶友总群", shop.store().table("im_group", "group_id").get(group).getString("group_name"));
		assertTrue(q.isFinishing());
	}

	@Test
	public void afterAReloadTheAddMemberScreenGetsEachPartnerGroupOnce() {
		myGroupWithTwoPartners();
		RongYunGroupChatQueryActivity q = open();

		// Broadcast code 62 makes the screen reload. The add screen is then expected to get a
		// title_list of exactly two entries, so the reload must not leave the list doubled.
		q.sendBroadcast(BroadcastDefine.createIntent(62));
		shop.idle();
		q.findViewById(R.id.tv_groupchat_add).performClick();

		Intent add = shadowOf(q).getNextStartedActivity();
		assertEquals(RongYunMemberActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(2, ((List<?>) add.getSerializableExtra("title_list")).size());
	}

	@Test
	public void aMembersPictureOpensTheirProfile() {
		myGroupWithTwoPartners();
		RongYunGroupChatQueryActivity q = open();
		GridView grid = q.findViewById(R.id.mv_groupmember);

		// Grid position 1 is expected to be 20001, the first user added after the creator, and
		// tapping its picture opens that member's profile.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();

		Intent profile = shadowOf(q).getNextStartedActivity();
		assertEquals(RongYunGroupMemberDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("20001", profile.getStringExtra("user_id"));
	}

	@Test
	public void theSwitchesMuteAndPinTheConversation() {
		myGroupWithTwoPartners();
		// A received message puts the group conversation in the client before the screen opens, so
		// the switches have a conversation to mute and pin.
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.GROUP, group, "20001", TextMessage.obtain("hi"));
		RongYunGroupChatQueryActivity q = open();

		((SwitchButton) q.findViewById(R.id.sb_nomessage)).performClick();
		((SwitchButton) q.findViewById(R.id.sb_stick)).performClick();

		Conversation c = RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, group);
		assertTrue(c.isTop());
		// The one-element array lets the anonymous callback pass the status out. The assertion
		// right after the call relies on the callback having run during that call.
		final Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
		RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, group,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus s) {
						status[0] = s;
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
					}
				});
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status[0]);

		((SwitchButton) q.findViewById(R.id.sb_stick)).performClick();
		assertEquals(false, RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, group).isTop());
	}

	@Test
	public void theCreatorDismissesTheGroup() {
		myGroupWithTwoPartners();
		RongYunGroupChatQueryActivity q = open();

		// For the creator this button dismisses the group, and the store then has no row for it.
		q.findViewById(R.id.bt_name).performClick();
		shop.idle();

		assertNull(shop.store().table("im_group", "group_id").get(group));
		assertTrue(q.isFinishing());
	}

	@Test
	public void aMemberLeavesAGroupSomeoneElseMade() {
		me = ImSession.login(shop);
		JSONArray members = new JSONArray();
		members.add(ShopServer.obj("user_id", "20001", "user_nick", ""));
		members.add(ShopServer.obj("user_id", "102", "user_nick", "小店"));
		// The group is written straight into the store with create_id 20001, so the logged-in user
		// (member 102, nick 小店) is a plain member, not the creator.
		group = shop.store().table("im_group", "group_id").insert(ShopServer.obj("group_name", "芳芳的群", "group_logo", "",
				"create_id", "20001", "create_date", ShopServer.now(), "notice", "", "members", members)).getString("group_id");
		RongYunGroupChatQueryActivity q = open();
		Button leave = q.findViewById(R.id.bt_name);
		assertEquals("退出该群", leave.getText().toString());
		assertEquals("小店", ((TextView) q.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(View.GONE, q.findViewById(R.id.tv_groupchat_delete).getVisibility());

		// Leaving removes only the logged-in user's entry, so 20001 is the one member left and the
		// screen finishes.
		leave.performClick();
		shop.idle();

		JSONArray left = shop.store().table("im_group", "group_id").get(group).getJSONArray("members");
		assertEquals(1, left.size());
		assertEquals("20001", left.getJSONObject(0).getString("user_id"));
		assertTrue(q.isFinishing());
	}
}
