/*
 * Walks WeChat sign-in from the launcher with the Screens helpers (launch, click, type, next,
 * awaitNext, start, alert) against the shop server rule. bindMobile is the step the tests share:
 * it enters a mobile, checks that a wrong SMS code is refused with a toast, then types the code
 * the server sent. From there a test either registers a new shop or sets a password for the seeded
 * merchant 13800138000, and checks what MyApp holds at the end. The chat test also uses the chat
 * kit, whose state Yst.reset clears after every test.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.testing.Yst;
import com.torvero.yst.xmpp.XmppLogin;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in with WeChat (the WeChat stand-in) and binding a mobile, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** The SMS step of the binding: the code sent to the mobile, one wrong try first. */
	private WXLoginVerifyMobileActivity bindMobile(WXEntryActivity entry, String mobile) throws Exception {
		// Unlike next, awaitNext is given the rule. Here the bind screen is opened by the entry
		// activity and not by a click.
		WXLoginBindMobileActivity bind = awaitNext(shop, entry, WXLoginBindMobileActivity.class);
		type(bind, R.id.et_wxlogin_bind_mobile_mobile, mobile);
		click(bind, R.id.tv_wxlogin_bind_mobile_next);
		shop.idle();
		WXLoginVerifyMobileActivity verify = next(bind, WXLoginVerifyMobileActivity.class);
		shop.idle();
		// "1234567" is a wrong code and must raise the toast 请正确填写短信验证码. Only then is the real
		// code typed, which shop.smsCode reads from what the server sent to that mobile.
		type(verify, R.id.et_wxlogin_verify_mobile_code, "1234567");
		click(verify, R.id.tv_wxlogin_bind_mobile_next);
		assertEquals("请正确填写短信验证码", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_wxlogin_verify_mobile_code, shop.smsCode(mobile));
		return verify;
	}

	@Test
	public void aNewWeChatUserRegistersAMobileAndOpensAShop() throws Exception {
		Activity splash = launch();
		click(splash, R.id.splash_regist);
		RegistActivity regist = next(splash, RegistActivity.class);
		click(regist, R.id.tv_regist_wechat_login);
		WXEntryActivity entry = next(regist, WXEntryActivity.class);
		// When the entry screen is reached from registration, its title must read 注册 (1/3).
		assertEquals("注册 (1/3)", ((TextView) entry.findViewById(R.id.top_tittle)).getText().toString());

		WXLoginVerifyMobileActivity verify = bindMobile(entry, "13700001111");
		assertEquals("确认并登录", ((TextView) verify.findViewById(R.id.tv_wxlogin_bind_mobile_next)).getText().toString());
		click(verify, R.id.tv_wxlogin_bind_mobile_next);
		shop.idle();
		JPushRegisterActivity jpush = next(verify, JPushRegisterActivity.class);
		shop.idle();
		// Right after binding, the stored merchant id is "0". After AddShopActivity it must equal
		// the server's merchant_id for 13700001111.
		assertEquals("0", MyApp.getInstance().getMerchant_id());

		AddShopActivity addShop = next(jpush, AddShopActivity.class);
		// Submitting with an empty name must show the dialog 店铺名称不能为空 before a name is typed.
		click(addShop, R.id.submit);
		assertEquals("店铺名称不能为空", alert());
		type(addShop, R.id.shop_name, "微信小店");
		click(addShop, R.id.submit);
		shop.idle();
		next(addShop, MainActivity.class);
		JSONObject merchant = shop.merchant("13700001111");
		assertEquals("微信小店", merchant.getString("merchant_name"));
		assertEquals(merchant.getString("merchant_id"), MyApp.getInstance().getMerchant_id());
		// The new merchant record must have a unite_id.
		assertNotEquals(null, merchant.getString("unite_id"));
	}

	/** 微信登录 of 13800138000's first time: its mobile bound, a password set, on to MainActivity. */
	private void signInTheSeededMerchantWithWeChat(LoginActivity login) throws Exception {
		// For the seeded merchant's first WeChat sign-in, a set-password screen follows the verify
		// screen. The password goes in both fields before finishing, and the flow then passes
		// through JPushRegisterActivity to MainActivity.
		click(login, R.id.tv_login_wechat);
		WXEntryActivity entry = next(login, WXEntryActivity.class);
		WXLoginVerifyMobileActivity verify = bindMobile(entry, "13800138000");
		click(verify, R.id.tv_wxlogin_bind_mobile_next);
		WXLoginSetPwdActivity setPwd = next(verify, WXLoginSetPwdActivity.class);
		type(setPwd, R.id.et_wxlogin_set_pwd_set, "abc123");
		type(setPwd, R.id.et_wxlogin_set_pwd_repeat, "abc123");
		click(setPwd, R.id.tv_wxlogin_set_pwd_finish);
		shop.idle();
		JPushRegisterActivity jpush = next(setPwd, JPushRegisterActivity.class);
		shop.idle();
		next(jpush, MainActivity.class);
	}

	@Test
	public void anAccountBoundOnceSignsInWithWeChatStraightAway() throws Exception {
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		signInTheSeededMerchantWithWeChat(login);
		// The password set during the binding must be what the server stores for the merchant.
		assertEquals("abc123", shop.merchant("13800138000").getString("password"));

		// A second WeChat sign-in from the same login screen skips binding. The entry screen leads
		// straight to JPushRegisterActivity, and MyApp must then hold merchant 100 and the
		// server's token.
		click(login, R.id.tv_login_wechat);
		WXEntryActivity entry = next(login, WXEntryActivity.class);
		JPushRegisterActivity jpush = awaitNext(shop, entry, JPushRegisterActivity.class);
		shop.idle();
		next(jpush, MainActivity.class);
		assertEquals("100", MyApp.getInstance().getMerchant_id());
		assertEquals(shop.merchant("13800138000").getString("token"), MyApp.getInstance().getToken());
	}

	@Test
	public void aWeChatAnswerThatFailedClosesTheSignInScreen() {
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		click(login, R.id.tv_login_wechat);
		// The entry activity is started directly with an intent and then handed a failed
		// SendAuth.Resp. It must finish after that answer.
		WXEntryActivity entry = (WXEntryActivity) start(new Intent(login, WXEntryActivity.class));
		com.tencent.mm.sdk.modelmsg.SendAuth.Resp failed = new com.tencent.mm.sdk.modelmsg.SendAuth.Resp();
		failed.errCode = -3; // WeChat's ERR_SENT_FAILED
		entry.onResp(failed);
		assertTrue(entry.isFinishing());
	}

	@After
	public void tearDown() {
		// Yst.reset runs after every test so that no test starts with chat kit state another test
		// left in MyApp.
		Yst.reset(MyApp.getInstance());
	}

	@Test
	public void aRegisteredMerchantSignedInWithWeChatChatsWithAPartnerFoundInTheSearch() throws Exception {
		// Order matters here. The test resets the chat kit, runs onCreate again, and waits until
		// XmppLogin reports a login before the splash screen is launched.
		Yst.reset(MyApp.getInstance());
		MyApp.getInstance().onCreate(); // the app's start again, now that the server its chat kit registers with is up
		Yst.waitFor(() -> XmppLogin.getInstance(MyApp.getInstance()).hasLogin());
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		signInTheSeededMerchantWithWeChat(login);
		// Yst.peer is given the server, the package name, the id 20001 and the name 王芳, the name
		// the partner search below types.
		Yst.peer(shop.server(), splash.getPackageName(), "20001", "王芳");

		Activity partners = start(new Intent(splash, PartnerActivity.class));
		shop.idle();
		click(partners, R.id.search_img);
		PartnerSearchActivity search = next(partners, PartnerSearchActivity.class);
		type(search, R.id.order_ET, "王芳");
		click(search, R.id.search_TV);
		shop.idle();
		ListView found = search.findViewById(R.id.id_listview);
		found.getAdapter().getView(0, null, found).findViewById(R.id.chat_textview).performClick();
		// waitFor polls until an activity start has been recorded. The recorded start must be
		// ActivityChat.
		Yst.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals(ActivityChat.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
