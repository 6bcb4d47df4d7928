package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop tab: the shop's figures and shortcuts, its menu and the shop settings. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private ShopMainActivity open() {
		loggedIn(shop, "13911112222", "小李的店");
		ShopMainActivity main = (ShopMainActivity) start(new Intent(MyApp.getInstance(), ShopMainActivity.class));
		shop.idle();
		return main;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheShopAndOpensItsShortcuts() {
		ShopMainActivity main = open();
		assertEquals("小李的店", text(main, R.id.user_name));
		assertEquals("0", text(main, R.id.today_orders));
		click(main, R.id.seven_LL);
		next(main, SalesStaActivity.class);
		click(main, R.id.title_right);
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.build_text).performClick();
		next(main, ShopSetActivity.class);
	}

	@Test
	public void shopSettingsShowTheShopAndTurnOrderPushOff() {
		ShopMainActivity main = open();
		click(main, R.id.user_RL);
		ShopSetActivity settings = next(main, ShopSetActivity.class);
		shop.idle();
		assertEquals("未设置", text(settings, R.id.shopdis));
		assertEquals("手机 13911112222", text(settings, R.id.contact_name));
		((CompoundButton) settings.findViewById(R.id.switch_ordermsg_push)).setChecked(false);
		shop.idle();
		assertFalse(MyApp.getInstance().getMustElement().getBoolean("isorder_push", true));
	}

	@Test
	public void setsThePayPasswordWithAnSmsCode() {
		loggedIn(shop, "13911112222", "小李的店");
		PasswordSetActivity set = (PasswordSetActivity) start(new Intent(MyApp.getInstance(), PasswordSetActivity.class));
		click(set, R.id.code_button);
		shop.idle();
		type(set, R.id.yanzhengEdite, "1234567");
		type(set, R.id.zhifu_passwordnew, "654321");
		type(set, R.id.zhifu_passwordconfirm, "654321");
		click(set, R.id.submit);
		assertEquals("验证码错误", alert());
		type(set, R.id.yanzhengEdite, shop.smsCode("13911112222"));
		click(set, R.id.submit);
		shop.idle();
		assertEquals("设置成功", alert());
		assertEquals("654321", shop.merchant("13911112222").getString("pay_password"));
	}
}
