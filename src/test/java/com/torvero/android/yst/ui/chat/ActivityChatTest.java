/*
 * Runs one whole conversation through ActivityChat. A second registered device sends over the
 * server's /xmpp/send; the messages land in ChatMsgListDao and count as unread. Opening the chat
 * shows them and clears the count, and a typed answer is stored by the server and marked received
 * once the peer polls for it. peerSends posts as the peer, and chatList turns the asynchronous
 * list callback into a return value by waiting on a flag.
 */
package com.torvero.android.yst.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.YoukeApi;
import com.torvero.testing.Yst;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A conversation with another app user: receive, see it unread in the list, read it in ActivityChat, answer. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Yst.reset(context);
	}

	@After
	public void tearDown() {
		Yst.reset(context);
	}

	private void peerSends(JSONObject peer, String to, String msgId, String body) {
		// The subject is the sender's opID, an underscore, then the receiver's opID, which is the
		// MD5 of "key-2u1" for the bound user u1; the reply checked later has the two in the
		// reverse order.
		Yst.post(shop.server(), "/xmpp/send", "user", peer.getString("openfireId"), "session", peer.getString("session"),
				"to", to, "msgId", msgId, "body", body, "subject", peer.getString("opID") + "_" + Md5Util.getMD5Str("key-2u1"));
	}

	private List<ChatUserListBean> chatList(YoukeApi api) {
		final List<ChatUserListBean> got = new ArrayList<ChatUserListBean>();
		// done is set on failure too, so a failed load returns an empty list at once instead of
		// running into the timeout.
		final boolean[] done = new boolean[1];
		api.getMyMessageDataList(1, 20, new ChatUserListDao.IUserMessageList() {
			public void onSucess(List<ChatUserListBean> list) {
				got.addAll(list);
				done[0] = true;
			}

			public void onFailed(String failedMsg) {
				done[0] = true;
			}
		});
		Yst.waitFor(() -> done[0]);
		return got;
	}

	@Test
	public void receivedMessageIsUnreadUntilTheChatOpensAndTheAnswerReachesThePeer() {
		YoukeApi api = Yst.start(context, "key-2");
		Yst.bind(api, "u1", "Alice");
		String me = XmppLogin.getInstance(context).getLoginId();
		JSONObject bob = Yst.peer(shop.server(), "key-2", "u2", "Bob");
		final ChatMsgListDao msgs = new ChatMsgListDao(context);

		peerSends(bob, me, "m1", "hello Alice");
		// The first message must be stored locally before the list is read, or the list could
		// still be empty.
		Yst.waitFor(() -> msgs.existsMsgId("m1"));
		List<ChatUserListBean> list = chatList(api);
		assertEquals(1, list.size());
		assertEquals("Bob", list.get(0).getName());
		peerSends(bob, me, "m2", "are you there?");
		// After the second message the unread total should be 1; the check after the chat opens
		// expects it back at 0.
		Yst.waitFor(() -> api.getTotalNoReadCount() == 1);

		ChatUserListBean info = list.get(0);
		// The intent carries the same extras a list row would put in, with the peer's opID as
		// "touid".
		Intent intent = new Intent(context, ActivityChat.class);
		intent.putExtra("no", info.openfireId);
		intent.putExtra("name", info.name);
		intent.putExtra("online", info.online);
		intent.putExtra("1", "1");
		intent.putExtra("touid", info.opID);
		ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class, intent).setup();
		ActivityChat chat = controller.get();
		ListView lv = (ListView) chat.findViewById(ResUtils.getId(chat, "yst_chat_listView"));
		// Two rows means both messages received before the screen opened were loaded from local
		// storage.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Bob", ((TextView) chat.findViewById(ResUtils.getId(chat, "yst_comm_title"))).getText().toString());
		// Opening the chat marks the peer's messages read, so the app-wide unread total falls to
		// zero.
		assertEquals(0, api.getTotalNoReadCount());

		((EditText) chat.findViewById(ResUtils.getId(chat, "yst_chat_input"))).setText("yes, hi Bob");
		chat.findViewById(ResUtils.getId(chat, "yst_chat_send")).performClick();
		// The wait needs both the third list row and the server's copy, since the two may arrive
		// at different times.
		Yst.waitFor(() -> lv.getAdapter().getCount() == 3 && !shop.store().table("yst_msg").where("body", "yes, hi Bob").isEmpty());
		JSONObject sent = shop.store().table("yst_msg").where("body", "yes, hi Bob").get(0);
		assertEquals(bob.getString("openfireId"), sent.getString("to"));
		// In the outgoing subject the sender's opID comes first: the MD5 of "key-2u1", an
		// underscore, then the peer's opID.
		assertEquals(Md5Util.getMD5Str("key-2u1") + "_" + bob.getString("opID"), sent.getString("subject"));

		// Bob fetches it; the receipt marks it received on this side.
		JSONArray got = Yst.post(shop.server(), "/xmpp/poll", "user", bob.getString("openfireId"),
				"session", bob.getString("session")).getJSONArray("data");
		assertTrue(got.toString().contains("yes, hi Bob"));
		// A null result means no message to that peer is still waiting for a receipt.
		Yst.waitFor(() -> msgs.getNeedResendMsg(bob.getString("openfireId")) == null);
		// Taking the screen through pause, stop and destroy ends it before the reset in tearDown.
		controller.pause().stop().destroy();
	}
}
