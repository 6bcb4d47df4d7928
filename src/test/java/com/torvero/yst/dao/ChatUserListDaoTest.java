/*
 * Tests deleting a chat user through YoukeApi.deleteRegUser. After the deletion the user count and
 * unread count fall to zero, and the server's conversation rows for this login are gone. A later
 * message from the deleted peer is not stored, while the one received before stays. incoming
 * builds the JSON that XmppChatListener.onReceive takes, so after disconnecting the test feeds
 * messages in directly.
 */
package com.torvero.yst.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.YoukeApi;
import com.torvero.testing.Yst;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppLogin;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deleting a chat user: gone from the list here and on the server, and their later messages are not kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatUserListDaoTest {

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

	private static org.json.JSONObject incoming(JSONObject from, String me, String msgId, String body) throws Exception {
		return new org.json.JSONObject().put("type", "chat").put("from", from.getString("openfireId")).put("to", me)
				.put("msgId", msgId).put("body", body).put("subject", from.getString("opID") + "_" + Md5Util.getMD5Str("key-3u1"));
	}

	@Test
	public void deletedUserLeavesTheListAndTheirMessagesAreDropped() throws Exception {
		YoukeApi api = Yst.start(context, "key-3");
		Yst.bind(api, "u1", "Alice");
		// After this disconnect, the messages this test delivers arrive only through the direct
		// onReceive calls below.
		XmppLogin.getInstance(context).disconnect();
		String me = XmppLogin.getInstance(context).getLoginId();
		JSONObject bob = Yst.peer(shop.server(), "key-3", "u2", "Bob");
		Yst.post(shop.server(), "/xmpp/send", "user", bob.getString("openfireId"), "session", bob.getString("session"),
				"to", me, "msgId", "m1", "body", "hi", "subject", "");
		final ChatUserListDao dao = new ChatUserListDao(context);
		final boolean[] loaded = new boolean[1];
		dao.loadData(new Yst_BaseDao.IDaoCallback() {
			public void exec(boolean success, Object result) {
				loaded[0] = success;
			}
		});
		Yst.waitFor(() -> loaded[0]);
		// m2 delivered straight to the listener adds one unread message for the single listed
		// user.
		XmppChatListener.onReceive(context, incoming(bob, me, "m2", "still there?"));
		assertEquals(1, api.getTotalUsersCount());
		assertEquals(1, api.getTotalNoReadCount());

		final boolean[] deleted = new boolean[1];
		api.deleteRegUser(bob.getString("opID"), new ChatUserListDao.IDeleteUserMessage() {
			public void onSucess() {
				deleted[0] = true;
			}

			public void onFailed(String errMsg) {
			}
		});
		Yst.waitFor(() -> deleted[0]);
		assertEquals(0, api.getTotalUsersCount());
		assertEquals(0, api.getTotalNoReadCount());
		// The server keeps conversations in yst_conv by user, and none may remain for this
		// device's login id.
		assertTrue(shop.store().table("yst_conv").where("user", me).isEmpty());

		// The same peer writes again after the deletion; m3 must be dropped while m2 from before
		// is kept.
		XmppChatListener.onReceive(context, incoming(bob, me, "m3", "hello?"));
		ChatMsgListDao msgs = new ChatMsgListDao(context);
		assertTrue(msgs.existsMsgId("m2"));
		assertFalse(msgs.existsMsgId("m3"));
	}
}
