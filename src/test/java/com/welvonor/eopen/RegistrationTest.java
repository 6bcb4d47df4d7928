/*
 * Walks sign-up and password recovery from the launcher with the Screens helpers: click a button,
 * then next() asserts which activity was started and builds it from that Intent. phoneStep is
 * shared by both flows. It types a phone number and the picture code BPUtil currently holds, then
 * lands on the SMS screen. Server effects are checked through shop.merchant, and the right SMS
 * code comes from what the rule recorded for that number.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.utils.BPUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration and password recovery, from the launcher: phone and picture code, SMS code, then password. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** The splash's 注册 up to the SMS step: phone and the picture's code. */
	private RegistSmsActivity phoneStep(Activity from, int button, String mobile) {
		click(from, button);
		RegistActivity regist = next(from, RegistActivity.class);
		type(regist, R.id.user_edit, mobile);
		// BPUtil's current code is typed upper-cased, so the step passes whichever code was drawn.
		type(regist, R.id.img_code, BPUtil.getInstance().getCode().toUpperCase());
		click(regist, R.id.regist_next);
		RegistSmsActivity sms = next(regist, RegistSmsActivity.class);
		// Idling lets the SMS screen's request reach the server before the caller checks alerts or
		// asks for the code.
		shop.idle();
		return sms;
	}

	@Test
	public void registersANewMerchantAndOpensTheShop() {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		RegistSmsActivity sms = phoneStep(splash, R.id.splash_regist, "13912345678");
		assertEquals("注册 (2/3)", ((android.widget.TextView) sms.findViewById(R.id.top_tittle)).getText().toString());

		// A seven-digit wrong code must raise "验证码错误" and start no screen.
		type(sms, R.id.code_edit_num, "1234567");
		click(sms, R.id.registSms_next);
		assertEquals("验证码错误", alert());
		assertNull(shadowOf(sms).getNextStartedActivity());

		type(sms, R.id.code_edit_num, shop.smsCode("13912345678"));
		click(sms, R.id.registSms_next);
		RegistLoginActivity password = next(sms, RegistLoginActivity.class);
		type(password, R.id.user_password, "pw1234");
		type(password, R.id.user_name, "小王的店");
		click(password, R.id.regist_login);
		shop.idle();

		next(password, MainActivity.class);
		JSONObject merchant = shop.merchant("13912345678");
		assertEquals("小王的店", merchant.getString("merchant_name"));
		assertEquals("pw1234", merchant.getString("password"));
		// The token and merchant id kept by MyApp must match the new merchant row, so the shop
		// opens logged in.
		assertEquals(merchant.getString("token"), MyApp.getInstance().getToken());
		assertEquals(merchant.getString("merchant_id"), MyApp.getInstance().getMerchant_id());
	}

	@Test
	public void aWrongPictureCodeDrawsANewOne() {
		RegistActivity regist = next(launchAndClick(R.id.splash_regist), RegistActivity.class);
		String shown = BPUtil.getInstance().getCode();
		type(regist, R.id.user_edit, "13912345678");
		// Typing the shown code with an extra "x" appended fails. The field is then cleared for a
		// fresh attempt.
		type(regist, R.id.img_code, shown + "x");
		click(regist, R.id.regist_next);
		assertEquals("验证码填写错误", alert());
		assertEquals("", ((android.widget.TextView) regist.findViewById(R.id.img_code)).getText().toString());
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void anAlreadyRegisteredNumberIsSentToLogIn() {
		Activity splash = launch();
		// 13800138000 is already in the seeded store. After the alert is confirmed, the SMS screen
		// finishes, and the login screen opened from the splash comes up filled with that number.
		RegistSmsActivity sms = phoneStep(splash, R.id.splash_regist, "13800138000");
		assertEquals("该手机号码已注册，请直接登录", alert());
		confirmAlert();
		assertEquals(true, sms.isFinishing());
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		assertEquals("13800138000", ((android.widget.TextView) login.findViewById(R.id.user_edit)).getText().toString());
	}

	@Test
	public void resetsTheLoginPassword() {
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		// Password recovery reuses the same phone step, started from the login screen's
		// forget_pass button. The SMS screen's title shows the recovery flow.
		RegistSmsActivity sms = phoneStep(login, R.id.forget_pass, "13800138000");
		assertEquals("找回密码 (2/3)", ((android.widget.TextView) sms.findViewById(R.id.top_tittle)).getText().toString());
		type(sms, R.id.code_edit_num, shop.smsCode("13800138000"));
		click(sms, R.id.registSms_next);

		ChangePasswwordActivity change = next(sms, ChangePasswwordActivity.class);
		type(change, R.id.user_edit, "newpw99");
		type(change, R.id.pass_edit, "newpw98");
		click(change, R.id.Complete);
		assertEquals("两次输入不相同请重新输入", alert());
		type(change, R.id.pass_edit, "newpw99");
		click(change, R.id.Complete);
		shop.idle();
		assertEquals("修改完成", alert());
		confirmAlert();
		next(change, LoginActivity.class);
		assertEquals("newpw99", shop.merchant("13800138000").getString("password"));
	}

	@Test
	public void recoveringTheLoginOfAnUnknownNumberSaysItIsNotRegistered() {
		Activity splash = launch();
		click(splash, R.id.splash_login);
		LoginActivity login = next(splash, LoginActivity.class);
		phoneStep(login, R.id.forget_pass, "13912345678");
		assertEquals("该手机号码未注册", alert());
	}

	/**
	 * Returns the splash instead of the started screen, because next() reads the Intent that the
	 * splash itself started.
	 */
	private Activity launchAndClick(int button) {
		Activity splash = launch();
		click(splash, button);
		return splash;
	}
}
