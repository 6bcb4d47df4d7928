/*
 * Robolectric tests for the account screen of a logged-in merchant, run against the local shop
 * server that the ShopServerRule field starts for each test. Each test logs in first, then opens
 * MyAccountActivity. The tests check the three balances it shows, which screen each row starts,
 * that its back arrow still works after a failed load, and which page the fee rules link opens.
 * The offline and online calls on the rule make the server fail only while the screen first loads.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.webview.WebViewRongYunActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My account: the balances, and the money screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void showsMyBalancesAndOpensTheMoneyScreens() {
		login(shop);
		MyAccountActivity a = open(shop, MyAccountActivity.class);
		// The seeded merchant's withdrawable balance is shown with the ￥ sign and two decimals;
		// RechargeTest and TransferTest start from the same 1280.50.
		assertEquals("￥1280.50", text(a, R.id.tv_allow_cash));
		assertEquals("￥320.00", text(a, R.id.tv_not_cash));
		assertEquals("￥86.40", text(a, R.id.tv_coming_money));
		click(a, R.id.rlyt_allow_cash);
		// The withdraw screen gets the bare amount in its "tixian" extra, without the ￥ sign that
		// the label shows.
		assertEquals("1280.50", started(a, DepositActivity.class).getStringExtra("tixian"));
		click(a, R.id.rlyt_recharge);
		started(a, RechargeActivity.class);
		click(a, R.id.rlyt_transfer);
		started(a, TransferContactsActivity.class);
		click(a, R.id.rlyt_my_bank_card);
		started(a, MyBankCardActivity.class);
		click(a, R.id.rlyt_earnings_details);
		started(a, EarningDetailsActivity.class);
		click(a, R.id.rlyt_coming_money);
		started(a, ComingMoneyActivity.class);
		click(a, R.id.rlyt_not_cash);
		started(a, NotCashDetailsActivity.class);
		click(a, R.id.rlyt_payment_details);
		started(a, IncomeDetailActivity.class);
	}

	@Test
	public void theBackArrowLeavesWhenTheBalancesFailToLoad() {
		login(shop);
		// The server is offline only while the screen opens, so its balance request fails; the
		// back arrow must still finish the activity after that.
		shop.offline();
		MyAccountActivity a = open(shop, MyAccountActivity.class);
		shop.online();
		click(a, R.id.left_RL);
		assertTrue(a.isFinishing());
	}

	@Test
	public void theFeeRulesOpenTheServersPage() {
		login(shop);
		MyAccountActivity a = open(shop, MyAccountActivity.class);
		click(a, R.id.tv_my_account_rule);
		Intent intent = started(a, WebViewRongYunActivity.class);
		// The link is built from the running server's base URL, so the test does not depend on the
		// port the rule picks.
		assertEquals(shop.server().baseUrl() + "/shopwei.php?a=counter_fee&c=helper", intent.getStringExtra("url"));
	}
}
