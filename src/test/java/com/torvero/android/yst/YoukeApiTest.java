/*
 * Exercises YoukeApi, the SDK's entry object, against the shop server rule. Starting with an app
 * key registers a device record and logs in, while an empty key leaves the SDK uninitialised and
 * refuses login. A chat can be opened with a user found on the server, and an unknown uid gets
 * only a toast. Each test runs between two Yst.reset calls so static SDK state does not carry
 * over, and steps that depend on worker threads go through Yst.waitFor, which pumps the main
 * looper until its condition holds.
 */
package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.testing.Yst;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.welvonor.eopen.MainActivity;
import com.welvonor.eopen.PartnerSearchActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK's start (register the device, log in), the app key gate, and opening a chat with an app user. */
@RunWith(RobolectricTestRunner.class)
public class YoukeApiTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Robolectric's application object; the third test casts it to MyApp, so the test application
	 * class has to be MyApp.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Reset runs before as well as after each test, because the SDK keeps static singletons
		// and Const fields that outlive a single test.
		Yst.reset(context);
	}

	@After
	public void tearDown() {
		Yst.reset(context);
	}

	@Test
	public void appStartRegistersTheDeviceAndLogsIntoTheChatServer() {
		YoukeApi api = Yst.start(context, "key-1");

		// The device table is keyed by the chat login id, so this lookup finds the row that the
		// start just registered.
		String account = XmppLogin.getInstance(context).getLoginId();
		JSONObject device = shop.store().table("yst_device").get(account);
		assertEquals("key-1", device.getString("comId"));
		// The identity and password stored on the server must equal the ones the SDK holds in
		// Const and XmppLogin.
		assertEquals(Const.vilden, device.getString("viIden"));
		assertEquals(XmppLogin.getInstance(context).getLoginPwd(), device.getString("password"));
		// The online flag is kept as the string "1" once the login has reached the server.
		assertEquals("1", device.getString("online"));
		assertTrue(api.hasRegSucess());
	}

	@Test
	public void withoutAnAppKeyNothingRegistersAndLoginIsRefused() {
		YoukeApi api = YoukeApi.getInstance(context);
		// An empty key takes the uninitialised path, so no device registration happens and hasInit
		// stays false.
		api.onAppStart("");
		// A one-element array lets the anonymous listener hand the error text back to this method.
		final String[] failed = new String[1];
		api.login(new BaseApi.LoginListener() {
			public void onSucess() {
			}

			public void onFailed(int code, String errmsg) {
				failed[0] = errmsg;
			}
		});

		assertFalse(api.hasInit());
		// The message is read straight after login with no waitFor, so onFailed must have been
		// called before login returned.
		assertEquals("没初始化AppKey", failed[0]);
	}

	@Test
	public void theAppStartsTheKitAndBindsTheMerchantSoAPartnersChatOpensAndKeepsWhatIsSent() {
		((MyApp) context).onCreate(); // the app's start again, now that the server it registers with is up
		// MyApp's start logs in the SDK itself; waiting for hasLogin means the chat account exists
		// before the merchant session logs in.
		Yst.waitFor(() -> XmppLogin.getInstance(context).hasLogin());
		ImSession.login(shop);
		MyApp.getInstance().getMustElement().edit().putString("merchant_name", "示例小店").commit(); // as the login keeps it
		// Setting up the main screen is what leads to the merchant being bound, and the wait on
		// isBindUid holds the test until that bind is stored.
		Robolectric.buildActivity(MainActivity.class).setup();
		Yst.waitFor(() -> Chat_BindDao.isBindUid(context));
		JSONObject wang = Yst.peer(shop.server(), context.getPackageName(), "20001", "王芳");

		PartnerSearchActivity search = Robolectric.buildActivity(PartnerSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.order_ET)).setText("王芳");
		search.findViewById(R.id.search_TV).performClick();
		// idle lets the search request finish and fill the list before the first row is built.
		shop.idle();
		ListView found = search.findViewById(R.id.id_listview);
		// Row 0 is built directly from the adapter, and clicking its chat button starts
		// ActivityChat from the search screen.
		found.getAdapter().getView(0, null, found).findViewById(R.id.chat_textview).performClick();
		Yst.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		// The started intent is passed back to Robolectric so the chat screen is created as the
		// system would launch it.
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, shadowOf(search).getNextStartedActivity()).setup().get();
		for (String text : new String[] { "王姐好", "新茶到了" }) {
			((EditText) chat.findViewById(ResUtils.getId(chat, "yst_chat_input"))).setText(text);
			chat.findViewById(ResUtils.getId(chat, "yst_chat_send")).performClick();
		}

		ListView lv = (ListView) chat.findViewById(ResUtils.getId(chat, "yst_chat_listView"));
		// Both the on-screen list and the server's message table must show two messages addressed
		// to the peer's openfireId, one per send.
		Yst.waitFor(() -> lv.getAdapter().getCount() == 2
				&& shop.store().table("yst_msg").where("to", wang.getString("openfireId")).size() == 2);
	}

	@Test
	public void chatWithABoundUserOpensTheirConversationAndAnUnknownUserIsRefused() {
		YoukeApi api = Yst.start(context, "key-1");
		Yst.bind(api, "u1", "Alice");
		// The peer's opID is the MD5 of comId plus uid, here of "key-1u2", and the intent's touid
		// must carry that value.
		JSONObject bob = Yst.peer(shop.server(), "key-1", "u2", "Bob");

		// Called from a screen, as PartnerSearchActivity does.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A uid that is found starts ActivityChat with the peer's openfireId in "no", the name in
		// "name" and the opID in "touid".
		YoukeApi.getInstance(screen).showDot2DotChatUserMsg("u2");
		Yst.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.getString("openfireId"), chat.getStringExtra("no"));
		assertEquals("Bob", chat.getStringExtra("name"));
		assertEquals(Md5Util.getMD5Str("key-1u2"), chat.getStringExtra("touid"));

		// The toast text starts with the unknown uid, which tells this toast apart from any
		// earlier one.
		YoukeApi.getInstance(screen).showDot2DotChatUserMsg("nobody");
		Yst.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("nobody"));
		// getNextStartedActivity already consumed the first intent above, so null here means the
		// second call launched nothing.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
