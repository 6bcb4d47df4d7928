package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.testing.Yst;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Md5Util;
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
import org.robolectric.shadows.ShadowToast;

/** The SDK's start (register the device, log in), the app key gate, and opening a chat with an app user. */
@RunWith(RobolectricTestRunner.class)
public class YoukeApiTest {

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
	public void appStartRegistersTheDeviceAndLogsIntoTheChatServer() {
		YoukeApi api = Yst.start(context, "key-1");

		String account = XmppLogin.getInstance(context).getLoginId();
		JSONObject device = shop.store().table("yst_device").get(account);
		assertEquals("key-1", device.getString("comId"));
		assertEquals(Const.vilden, device.getString("viIden"));
		assertEquals(XmppLogin.getInstance(context).getLoginPwd(), device.getString("password"));
		assertEquals("1", device.getString("online"));
		assertTrue(api.hasRegSucess());
	}

	@Test
	public void withoutAnAppKeyNothingRegistersAndLoginIsRefused() {
		YoukeApi api = YoukeApi.getInstance(context);
		api.onAppStart("");
		final String[] failed = new String[1];
		api.login(new BaseApi.LoginListener() {
			public void onSucess() {
			}

			public void onFailed(int code, String errmsg) {
				failed[0] = errmsg;
			}
		});

		assertFalse(api.hasInit());
		assertEquals("没初始化AppKey", failed[0]);
	}

	@Test
	public void chatWithABoundUserOpensTheirConversationAndAnUnknownUserIsRefused() {
		YoukeApi api = Yst.start(context, "key-1");
		Yst.bind(api, "u1", "Alice");
		JSONObject bob = Yst.peer(shop.server(), "key-1", "u2", "Bob");

		// Called from a screen, as PartnerSearchActivity does.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		YoukeApi.getInstance(screen).showDot2DotChatUserMsg("u2");
		Yst.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.getString("openfireId"), chat.getStringExtra("no"));
		assertEquals("Bob", chat.getStringExtra("name"));
		assertEquals(Md5Util.getMD5Str("key-1u2"), chat.getStringExtra("touid"));

		YoukeApi.getInstance(screen).showDot2DotChatUserMsg("nobody");
		Yst.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("nobody"));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
