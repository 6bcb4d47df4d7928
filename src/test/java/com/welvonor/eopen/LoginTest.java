/*
 * Walks sign-in through the Screens helpers (launch, click, type, next) against ShopServerRule's
 * server: the splash opens LoginActivity, a correct login starts JPushRegisterActivity, and that
 * starts MainActivity. kept() reads isPass in the pass preferences, which a successful login sets,
 * the settings switch and logout clear, and a set flag makes the splash finish straight into the
 * main screen.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in with phone and password, the kept login, and logging out, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** Splash -> 登录 -> phone and password, sent and answered; returns the login screen. */
	private LoginActivity sendLogin(String mobile, String password) {
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		type(login, R.id.user_edit, mobile);
		type(login, R.id.pass_edit, password);
		click(login, R.id.login_btn);
		shop.idle();
		return login;
	}

	/** Splash -> 登录 -> phone and password -> JPushRegisterActivity; returns the screen it starts next. */
	private JPushRegisterActivity logIn(String mobile, String password) {
		// next() takes the screen the login started; idling lets JPushRegisterActivity's requests
		// finish so it starts the main screen.
		JPushRegisterActivity jpush = next(sendLogin(mobile, password), JPushRegisterActivity.class);
		shop.idle();
		return jpush;
	}

	private boolean kept() {
		return MyApp.getInstance().getSharedPreferences("pass", Context.MODE_PRIVATE).getBoolean("isPass", false);
	}

	@Test
	public void logsInWithPhoneAndPassword() {
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		type(login, R.id.user_edit, "13800138000");
		type(login, R.id.pass_edit, "wrong1");
		click(login, R.id.login_btn);
		shop.idle();
		// A wrong password shows this alert and starts nothing; the same screen is then reused
		// with the right password.
		assertEquals("账号或密码错误", alert());
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.pass_edit, "123456");
		click(login, R.id.login_btn);
		shop.idle();
		JPushRegisterActivity jpush = next(login, JPushRegisterActivity.class);
		shop.idle();
		next(jpush, MainActivity.class);
		MyApp app = MyApp.getInstance();
		// The token must be the one the server holds for this merchant, read back from MyApp after
		// the login answer.
		assertEquals(shop.merchant("13800138000").getString("token"), app.getToken());
		assertEquals("100", app.getMerchant_id());
		assertEquals("13800138000", app.getMobile());
		assertTrue(kept());
	}

	@Test
	public void aFailedTagsRequestStillOpensTheMainScreen() {
		LoginActivity login = sendLogin("13800138000", "123456");
		// Going offline after the login answer but before JPushRegisterActivity runs makes its
		// tags request fail; the main screen must open anyway.
		shop.offline();
		JPushRegisterActivity jpush = next(login, JPushRegisterActivity.class);
		shop.idle();
		next(jpush, MainActivity.class);
		assertTrue(kept());
	}

	@Test
	public void aKeptLoginSkipsTheLoginScreenUntilTheSettingIsOff() {
		next(logIn("13800138000", "123456"), MainActivity.class);
		Activity splash = launch();
		// With the flag kept, the splash finishes at once and starts MainActivity without the
		// login screen.
		assertTrue(splash.isFinishing());
		next(splash, MainActivity.class);

		SettingActivity setting = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup().get();
		shop.idle();
		((android.widget.CompoundButton) setting.findViewById(R.id.switch_setting_login)).setChecked(false);
		assertFalse(kept());
		splash = launch();
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void logoutGoesBackToTheSplash() {
		MainActivity main = next(logIn("13800138000", "123456"), MainActivity.class);
		String token = MyApp.getInstance().getToken();
		SettingActivity setting = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup().get();
		shop.idle();
		click(setting, R.id.tv_setting_login_out);
		shop.idle();

		next(setting, SplashActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(kept());
		// Logout also deletes the token's row from the server's session table.
		assertNull(shop.store().table("session").get(token));
		assertFalse(launch().isFinishing());
	}
}
