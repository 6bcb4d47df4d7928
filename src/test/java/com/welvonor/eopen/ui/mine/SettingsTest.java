/*
 * Robolectric tests for the account-and-security screen and the editors it opens, run against the
 * local shop server. ReFixActivity edits one field, chosen by the "shopset" extra. In these tests
 * 22 is the login name, 23 the login password, 24 the real name, 25 the email, 14 the shop name
 * and 15 the shop description. The save helper presses the title button and waits for the server.
 * The tests then check the alert, the stored merchant row and, where the editor returns one, the
 * activity result. The shop contact editor and the bank card and pay-password status screen are
 * tested the same way.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BindbankAlipayActvity;
import com.welvonor.eopen.PasswordSetActivity;
import com.welvonor.eopen.PasswordUpdateActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

/** Account and security, the shop's name, description and contact, bank card / pay password status. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Opens the field editor for one "shopset" code without other extras, so it loads its current
	 * value itself.
	 */
	private ReFixActivity refix(int shopset) {
		return open(shop, ReFixActivity.class, new Intent().putExtra("shopset", shopset));
	}

	private void save(ReFixActivity r) {
		click(r, R.id.right_RL);
		// Saving posts to the server asynchronously, so the test idles before it reads the alert
		// or the store.
		shop.idle();
	}

	@Test
	public void accountAndSecurityShowsMeAndOpensTheEditors() {
		login(shop);
		UserActivity u = open(shop, UserActivity.class);
		assertEquals(MOBILE, text(u, R.id.tv_user_mobile));
		click(u, R.id.rlyt_user_account);
		// Each row starts the same editor; only the "shopset" code differs, 22 for the login name
		// and 23 for the login password.
		assertEquals(22, started(u, ReFixActivity.class).getIntExtra("shopset", 0));
		click(u, R.id.rlyt_user_login_pwd);
		assertEquals(23, started(u, ReFixActivity.class).getIntExtra("shopset", 0));
		click(u, R.id.rlyt_user_pay_pwd);
		started(u, PasswordSetActivity.class);
		click(u, R.id.rlyt_user_receive_address);
		started(u, AddressManagementActivity.class);
	}

	@Test
	public void changesTheLoginName() {
		login(shop);
		ReFixActivity r = refix(22);
		save(r);
		assertEquals("未填写内容", alert());
		type(r, R.id.repair_ET, "tea_shop");
		save(r);
		assertEquals("修改成功", alert());
		confirmAlert();
		// The new name is written on the server and also in the app's stored user name.
		assertEquals("tea_shop", shop.merchant(MOBILE).getString("username"));
		assertEquals("tea_shop", MyApp.getInstance().getUserName());
	}

	@Test
	public void changesTheLoginPasswordOnlyWithTheOldOne() {
		login(shop);
		ReFixActivity r = refix(23);
		type(r, R.id.repair_ET, "123456");
		type(r, R.id.update_ET, "123456");
		save(r);
		// The seeded password is 123456. An unchanged password is refused first, and then a wrong
		// old password (000000) is refused.
		assertEquals("新密码不能和旧密码一样", alert());
		type(r, R.id.repair_ET, "000000");
		type(r, R.id.update_ET, "654321");
		save(r);
		assertEquals("原密码错误", alert());
		// Only repair_ET is retyped here, so update_ET still holds 654321 from the previous
		// attempt, and that value is saved.
		type(r, R.id.repair_ET, "123456");
		save(r);
		assertEquals("修改成功", alert());
		assertEquals("654321", shop.merchant(MOBILE).getString("password"));
	}

	@Test
	public void changingTheRealNameKeepsTheLoginName() {
		login(shop);
		// The stored login name is set to differ from the real name, so the test can tell whether
		// saving the real name overwrites it.
		MyApp.getInstance().getMustElement().edit().putString("username", "tea_shop").commit();
		ReFixActivity r = refix(24);
		type(r, R.id.repair_ET, "张三");
		save(r);
		confirmAlert();
		assertEquals("tea_shop", MyApp.getInstance().getUserName());
	}

	@Test
	public void changesTheRealNameAndEmail() {
		login(shop);
		ReFixActivity r = refix(24);
		type(r, R.id.repair_ET, "张三");
		save(r);
		r = refix(25);
		type(r, R.id.repair_ET, "shop@example.com");
		save(r);
		JSONObject m = shop.merchant(MOBILE);
		assertEquals("张三", m.getString("real_name"));
		assertEquals("shop@example.com", m.getString("email"));
	}

	@Test
	public void changesTheShopNameAndDescription() {
		login(shop);
		ReFixActivity r = open(shop, ReFixActivity.class, new Intent().putExtra("shopset", 14).putExtra("shopname", "示例小店"));
		assertEquals("示例小店", text(r, R.id.repair_ET));
		// This text is 21 characters long, one over the 20-character limit, so saving is refused
		// before any request is sent.
		type(r, R.id.repair_ET, "一二三四五六七八九十一二三四五六七八九十一");
		save(r);
		assertEquals("内容超过20字", alert());
		type(r, R.id.repair_ET, "山间茶舍");
		save(r);
		confirmAlert();
		// Saving the shop name returns result code 14, the same as its shopset code, with the new
		// name in "shop_name".
		assertEquals(14, shadowOf(r).getResultCode());
		assertEquals("山间茶舍", shadowOf(r).getResultIntent().getStringExtra("shop_name"));
		assertEquals("山间茶舍", shop.merchant(MOBILE).getString("merchant_name"));

		r = refix(15);
		assertEquals("本地运行的示例店铺", text(r, R.id.repair_ET));
		type(r, R.id.repair_ET, "只卖当季好茶");
		save(r);
		confirmAlert();
		assertTrue(r.isFinishing());
		assertEquals("只卖当季好茶", shop.merchant(MOBILE).getString("shop_desc"));
	}

	@Test
	public void changesTheShopContact() {
		login(shop);
		ReFixShopContactActivity c = open(shop, ReFixShopContactActivity.class);
		click(c, R.id.right_RL);
		assertEquals("信息不能为空！", alert());
		click(c, R.id.contact_type_list);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_express)).setCurrentItem(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		type(c, R.id.new_num, "tea_wx");
		click(c, R.id.right_RL);
		shop.idle();
		confirmAlert();
		assertEquals(16, shadowOf(c).getResultCode());
		assertEquals("微信: tea_wx", shadowOf(c).getResultIntent().getStringExtra("contact_str"));
		assertEquals("微信", shop.merchant(MOBILE).getString("contactinfo_type"));
	}

	@Test
	public void bankCardAndPayPasswordStatusOpenTheirScreens() {
		login(shop);
		MyBankSetting s = open(shop, MyBankSetting.class);
		assertEquals("已绑定", text(s, R.id.bind_bank_textview));
		assertEquals("已设置", text(s, R.id.bind_number_textview));
		click(s, R.id.bind_bank);
		// The bank-card screen receives "1" in its bank_num extra when a card is already bound, as
		// the "已绑定" label shows.
		assertEquals("1", started(s, BindbankAlipayActvity.class).getStringExtra("bank_num"));
		click(s, R.id.bind_number);
		started(s, PasswordUpdateActivity.class);
	}
}
