/*
 * Tests withdrawing from the account balance to a bank card, against the shop server rule. The
 * deposit screen takes the withdrawable amount from its tixian extra and the card from the bank
 * chooser's result. The SMS code is read from the rule after one has been requested, and the
 * server then checks the pay password and the balance. After each attempt the test checks the
 * balance in the account table and the record list.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.Table;

/** Withdrawing to a bank card with the pay password and the SMS code, and the records. */
@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** The withdrawal screen as MyAccount opens it, with the seeded card chosen in BankChoose. */
	private DepositActivity withCard() {
		login(shop);
		// 1280.50 matches the allow_cash stored for account 100, so the screen and the store agree
		// in the assertions below.
		DepositActivity d = open(shop, DepositActivity.class, new Intent().putExtra("tixian", "1280.50"));
		click(d, R.id.choose);
		Intent pick = started(d, BankChooseActivity.class);
		BankChooseActivity choose = open(shop, BankChooseActivity.class, pick);
		ListView list = (ListView) choose.findViewById(R.id.lv_bankChoose);
		// Tapping the first card closes the chooser with result code 123, which is handed back to
		// the deposit screen by hand.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bank_item).performClick();
		assertEquals(123, shadowOf(choose).getResultCode());
		shadowOf(d).receiveResult(pick, 123, shadowOf(choose).getResultIntent());
		assertEquals("中国工商银行", text(d, R.id.bank_select_name));
		return d;
	}

	@Test
	public void withdrawsWithTheSmsCodeAndShowsTheRecord() {
		DepositActivity d = withCard();
		// Requests an SMS code; idling lets the server issue it so that smsCode can read it.
		click(d, R.id.check_code_text);
		shop.idle();
		type(d, R.id.input_money, "100");
		type(d, R.id.input_password, "123123");
		type(d, R.id.code_ET, shop.smsCode(MOBILE));
		click(d, R.id.commit);
		shop.idle();
		DepositResultActivity result = next(shop, d, DepositResultActivity.class);
		// 1280.50 minus the 100 withdrawn gives 1180.50, both on screen and in the store.
		assertEquals("1180.50", text(d, R.id.money));
		assertEquals("1180.50", shop.store().table("account").get("100").getString("allow_cash"));

		click(result, R.id.recording);
		DepositDetailActivity records = next(shop, result, DepositDetailActivity.class);
		ListView list = (ListView) records.findViewById(R.id.deposit_listview);
		TextView account = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.account);
		// The newest record, this withdrawal, comes first with -100.00.
		assertEquals("-100.00", account.getText().toString());
	}

	@Test
	public void theRecordsLoadTheirSecondPage() {
		login(shop);
		Table log = shop.store().table("account_log");
		// Adds 24 copies of record 602 with amounts -2.00 to -25.00. Removing the id key lets the
		// table give each copy a new id.
		for (int i = 2; i <= 25; i++) {
			JSONObject copy = (JSONObject) log.get("602").clone();
			copy.remove(log.idKey);
			log.insert(copy.fluentPut("account", "-" + i + ".00"));
		}
		DepositActivity d = open(shop, DepositActivity.class, new Intent().putExtra("tixian", "1280.50"));
		click(d, R.id.right_text);
		DepositDetailActivity records = next(shop, d, DepositDetailActivity.class);
		// The first page holds 20 of the 25 records.
		assertEquals(20, rows(records, R.id.deposit_listview));

		records.onLoadMore();
		shop.idle();

		assertEquals(25, rows(records, R.id.deposit_listview));
		// The last row, index 24, holds -200.00 rather than a copy's amount. It is the row the
		// copies came from, so the second page ends with the oldest record.
		assertEquals("-200.00", text(row(records, R.id.deposit_listview, 24), R.id.account));
	}

	@Test
	public void aWrongCodeOrAMissingFieldSendsNothing() {
		DepositActivity d = withCard();
		click(d, R.id.commit);
		// Each missing field is refused on the client in turn: first the amount, then the rest.
		assertEquals("请填写提现金额", alert());
		type(d, R.id.input_money, "100");
		click(d, R.id.commit);
		assertEquals("请补全信息再提现！", alert());
		click(d, R.id.check_code_text);
		shop.idle();
		type(d, R.id.input_password, "123123");
		// Picks a six-digit code that differs from the one issued, whatever the server sent.
		type(d, R.id.code_ET, "000000".equals(shop.smsCode(MOBILE)) ? "111111" : "000000");
		click(d, R.id.commit);
		assertEquals("验证码错误！", alert());
		// A wrong code stops the request: no result screen opens and the balance is unchanged.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("1280.50", shop.store().table("account").get("100").getString("allow_cash"));
	}

	@Test
	public void theServerRefusesAWrongPayPasswordOrMoreThanTheBalance() {
		DepositActivity d = withCard();
		click(d, R.id.check_code_text);
		shop.idle();
		type(d, R.id.code_ET, shop.smsCode(MOBILE));
		type(d, R.id.input_money, "100");
		type(d, R.id.input_password, "999999");
		click(d, R.id.commit);
		shop.idle();
		// A wrong pay password, and then an amount above the balance, are both refused by the
		// server, and the balance stays at 1280.50.
		assertEquals("支付密码错误", alert());
		type(d, R.id.input_money, "5000");
		type(d, R.id.input_password, "123123");
		click(d, R.id.commit);
		shop.idle();
		assertEquals("可提现金额不足", alert());
		JSONObject account = shop.store().table("account").get("100");
		assertEquals("1280.50", account.getString("allow_cash"));
	}
}
