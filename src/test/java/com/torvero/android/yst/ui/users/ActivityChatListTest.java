/*
 * Checks ActivityChatList, the SDK screen that lists whom this user chats with. Rows come from the
 * server after a peer has sent a message, and a row click starts ActivityChat with the peer's ids.
 * A message from a user who is not listed must not shift the first row, and a destroyed screen
 * must ignore network status changes. Peers come from Yst.peer and send through sends, whose
 * subject ties them to user u1 of key-4.
 */
package com.torvero.android.yst.ui.users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.testing.Yst;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.listener.ListenerManager;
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

/** The SDK's chat user list: shows whom this user chats with (from the server) and opens a chat. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatListTest {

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

	@Test
	public void listShowsTheServersChatUsersAndARowOpensTheChat() {
		YoukeApi api = Yst.start(context, "key-4");
		Yst.bind(api, "u1", "Alice");
		String me = XmppLogin.getInstance(context).getLoginId();
		JSONObject bob = Yst.peer(shop.server(), "key-4", "u2", "Bob");
		// The subject pairs the peer's opID with the MD5 of "key-4u1", which is the opID of the
		// user bound just above.
		Yst.post(shop.server(), "/xmpp/send", "user", bob.getString("openfireId"), "session", bob.getString("session"),
				"to", me, "msgId", "m1", "body", "hello", "subject", bob.getString("opID") + "_" + Md5Util.getMD5Str("key-4u1"));

		ActivityChatList screen = Robolectric.buildActivity(ActivityChatList.class).setup().get();
		// The list is wrapped in a ListViewEx; getRefreshableView returns the inner ListView whose
		// adapter holds the rows.
		final ListView lv = ((ListViewEx) screen.findViewById(ResUtils.getId(screen, "yst_listView"))).getRefreshableView();
		// The list loads asynchronously, so the test waits until the one user who wrote is shown.
		Yst.waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Bob", ((TextView) row.findViewById(ResUtils.getId(screen, "yst_item_name"))).getText().toString());

		row.performClick();
		// There is no wait here, because the row click is expected to start the chat at once.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.getString("openfireId"), chat.getStringExtra("no"));
		// The list passes the peer's opID straight through as touid.
		assertEquals(bob.getString("opID"), chat.getStringExtra("touid"));
	}

	@Test
	public void aMessageFromSomeoneNotListedLeavesTheUserOfAnEarlierUpdateInPlace() {
		YoukeApi api = Yst.start(context, "key-4");
		Yst.bind(api, "u1", "Alice");
		String me = XmppLogin.getInstance(context).getLoginId();
		sends(Yst.peer(shop.server(), "key-4", "u2", "Bob"), me, "m1", "hello");
		sends(Yst.peer(shop.server(), "key-4", "u3", "Carol"), me, "m2", "hi");
		ChatMsgListDao msgs = new ChatMsgListDao(context);
		// Waiting for m2 makes sure both peers' messages are stored before the list loads, so it
		// shows two rows.
		Yst.waitFor(() -> msgs.existsMsgId("m2"));

		ActivityChatList screen = Robolectric.buildActivity(ActivityChatList.class).setup().get();
		final ListView lv = ((ListViewEx) screen.findViewById(ResUtils.getId(screen, "yst_listView"))).getRefreshableView();
		Yst.waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row 0's name is captured before the update that the test then causes.
		String first = name(screen, lv, 0);
		lv.getAdapter().getView(1, null, lv).performClick(); // the chat opens and marks the second user's messages read
		// Setting up the chat marks the second user's messages read, and that updates the list the
		// screen holds.
		Robolectric.buildActivity(ActivityChat.class, shadowOf(screen).getNextStartedActivity()).setup();
		sends(Yst.peer(shop.server(), "key-4", "u4", "Dave"), me, "m3", "new here");
		Yst.waitFor(() -> msgs.existsMsgId("m3"));
		// After a message from the unlisted user, row 0 must still show the same user and not the
		// newcomer.
		assertEquals(first, name(screen, lv, 0));
	}

	@Test
	public void aClosedListNoLongerFollowsTheNetwork() {
		YoukeApi api = Yst.start(context, "key-4");
		Yst.bind(api, "u1", "Alice");
		// The screen is destroyed right after setup, so it should no longer be listening when the
		// status change is sent.
		ActivityChatList screen = Robolectric.buildActivity(ActivityChatList.class).setup().destroy().get();
		View error = screen.findViewById(ResUtils.getId(screen, "yst_page_error"));
		assertEquals(View.GONE, error.getVisibility());

		// The lost-network notice arrives after destroy, and the error view must stay GONE because
		// the screen no longer reacts.
		ListenerManager.getInstance().notiNetworkStatus(false);
		assertEquals(View.GONE, error.getVisibility());
	}

	private void sends(JSONObject peer, String to, String msgId, String body) {
		Yst.post(shop.server(), "/xmpp/send", "user", peer.getString("openfireId"), "session", peer.getString("session"),
				"to", to, "msgId", msgId, "body", body, "subject", peer.getString("opID") + "_" + Md5Util.getMD5Str("key-4u1"));
	}

	/**
	 * Building a fresh row from the adapter reads the name as the data holds it now.
	 */
	private static String name(ActivityChatList screen, ListView lv, int row) {
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(ResUtils.getId(screen, "yst_item_name"))).getText().toString();
	}
}
