/*
 * Robolectric tests for the recharge screen and the list of recharge records. A recharge is
 * refused without an amount. With an amount, the test payment does not complete, so the screen
 * shows an alert, stays open and the stored balance of account 100 is unchanged. The records
 * screen lists the seeded recharge by its order number.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharging (the payment stand-in never pays) and the recharge records. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void aRechargeThatIsNotPaidCreditsNothing() {
		login(shop);
		RechargeActivity r = open(shop, RechargeActivity.class);
		click(r, R.id.recharge_submit);
		assertEquals("请输入充值金额", alert());
		type(r, R.id.recharge_money, "100");
		click(r, R.id.recharge_submit);
		assertEquals("支付未完成，充值未到账", alert());
		assertFalse(r.isFinishing());
		// Account 100 is the logged-in merchant's account in the store; its withdrawable balance
		// stays at the seeded 1280.50.
		assertEquals("1280.50", shop.store().table("account").get("100").getString("allow_cash"));
		click(r, R.id.right_RL);
		started(r, RechargeLogActivity.class);
	}

	@Test
	public void theRecordsListMyRecharges() {
		login(shop);
		RechargeLogActivity log = open(shop, RechargeLogActivity.class);
		assertEquals(1, rows(log, R.id.lv_not_recharge_log));
		// Everything except capital letters and digits is stripped from the label, so any label
		// text around the order number does not affect the comparison.
		assertEquals("CZ202403010001", text(row(log, R.id.lv_not_recharge_log, 0), R.id.tv_recharge_log_order_sn).replaceAll("[^A-Z0-9]", ""));
	}
}
