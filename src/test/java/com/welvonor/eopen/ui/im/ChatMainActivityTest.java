/*
 * Checks ChatMainActivity's chat list, built from RongIMClient conversations with names fetched
 * from the shop server. Messages are fed in with receiveMessage before the activity is set up, so
 * its first load already sees them; shop.idle() then lets the server lookups finish. Rows are
 * found by the text of chat_name rather than by position, because the tests do not fix the order
 * of chats. The adapter counts a header as well as the chats.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;

import com.welvonor.eopen.ui.im.contacts.ContactInviteActivity;
import com.welvonor.eopen.ui.im.contacts.ContactNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The market tab: the chat list (groups and private chats, named by the server), opening and deleting a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void chatsShowTheirServerNamesAndUnreadCountsAndOpenTheConversation() {
		JSONObject me = ImSession.login(shop);
		// Creates the group on the server through the rygroup endpoint; the returned data is used
		// as the group's target id.
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.GROUP, group, "20001", TextMessage.obtain("大家好"));
		// Two messages from the same private peer give that row an unread count of 2, and the
		// later message becomes the row's content.
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "20002", "20002", TextMessage.obtain("在吗"));
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "20002", "20002", TextMessage.obtain("有新茶吗"));

		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		shop.idle();

		ListView list = chat.findViewById(R.id.smlv_chatlist);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount()); // the header and two chats
		View privateRow = row(list, "李强");
		assertEquals("有新茶吗", ((TextView) privateRow.findViewById(R.id.chat_content)).getText().toString());
		assertEquals("2", ((TextView) privateRow.findViewById(R.id.chat_num)).getText().toString());
		View groupRow = row(list, "茶友群");
		assertEquals("大家好", ((TextView) groupRow.findViewById(R.id.chat_content)).getText().toString());

		// performItemClick needs the adapter position, so it is looked up by name. The started
		// Intent must be a VIEW on the conversation Uri with the group as targetId.
		int position = position(list, "茶友群");
		list.performItemClick(groupRow, position, position);
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("/conversation/group", open.getData().getPath());
		assertEquals(group, open.getData().getQueryParameter("targetId"));
	}

	@Test
	public void swipingAChatAndTappingDeleteRemovesIt() {
		ImSession.login(shop);
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "20002", "20002", TextMessage.obtain("在吗"));
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		shop.idle();
		ListView list = chat.findViewById(R.id.smlv_chatlist);

		// Child index 1 is the chat row. Button 0 of its swipe menu must remove both the row and
		// the conversation in the client.
		ImSession.swipeAndTap(list, 1, 0);

		assertEquals(1, list.getAdapter().getCount());
		assertNull(RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "20002"));
	}

	@Test
	public void aRefreshAfterEveryChatWasRemovedElsewhereEmptiesTheList() {
		ImSession.login(shop);
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "20002", "20002", TextMessage.obtain("在吗"));
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		shop.idle();
		ListView list = chat.findViewById(R.id.smlv_chatlist);
		assertEquals(2, list.getAdapter().getCount());

		// The conversation is removed in the client without the activity knowing. The broadcast
		// from createIntent(64) is what makes the list reload, leaving only the header.
		RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "20002", null);
		chat.sendBroadcast(BroadcastDefine.createIntent(64));
		shop.idle();

		assertEquals(1, list.getAdapter().getCount()); // the header only
	}

	@Test
	public void thePlusMenuLeadsToGroupsAndInvitationsAndTheLeftButtonToContacts() {
		ImSession.login(shop);
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		shop.idle();

		// Each tap on right_text opens a new popup, so the latest popup is fetched again before
		// each item is tapped.
		chat.findViewById(R.id.right_text).performClick();
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_addgroup).performClick();
		assertEquals(RongYunGroupCreatActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		chat.findViewById(R.id.right_text).performClick();
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_invite).performClick();
		assertEquals(ContactInviteActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		chat.findViewById(R.id.left_RL).performClick();
		assertEquals(ContactNewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Inflates a fresh view for every adapter position. Rows without chat_name, such as the
	 * header, are skipped by the null check. The first match wins, so two chats with the same name
	 * always resolve to the upper one. The method throws AssertionError instead of returning -1,
	 * so a missing name fails the test at once.
	 */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = v.findViewById(R.id.chat_name);
			if (t != null && name.equals(t.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static View row(ListView list, String name) {
		return list.getAdapter().getView(position(list, name), null, list);
	}
}
