/*
 * Robolectric tests for paying a partner from the merchant's balance, run against the local shop
 * server. The flow goes from the contacts search to TransferActivity, which checks the amount,
 * then to TransferConfirmActivity, which needs an SMS code and the pay password, and finally to
 * TransferResultActivity. The money tests start from account 100's seeded 1280.50 and read
 * balances and the account log from the store. Failures are checked one by one: no password, no
 * code, a wrong code, a wrong password and a code that cannot be sent. The history screen is
 * tested unfiltered and filtered to one partner.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying a partner or supplier from my balance: search, amount, confirmation, history. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * The partner is owner 512, the same user the history test pays through the server.
	 */
	private static TransferBean partner() {
		TransferBean b = new TransferBean();
		b.setOwner_id("512");
		b.setName("王小明");
		b.setMobile("13900139001");
		return b;
	}

	@Test
	public void searchesAPartnerToPay() {
		login(shop);
		TransferContactsActivity contacts = open(shop, TransferContactsActivity.class);
		click(contacts, R.id.rlyt_transfer_search);
		TransferSearchActivity search = next(shop, contacts, TransferSearchActivity.class);
		click(search, R.id.tv_transfer_search);
		assertEquals("输入为空", alert());
		type(search, R.id.et_transfer_search, "王芳");
		click(search, R.id.tv_transfer_search);
		shop.idle();
		assertEquals(1, rows(search, R.id.lv_transfer_search));
		row(search, R.id.lv_transfer_search, 0).findViewById(R.id.item_transfer_child).performClick();
		Intent pay = started(search, TransferActivity.class);
		// Searching for a name lists a single partner; tapping it passes that partner's bean,
		// owner 20001, to the pay screen.
		assertEquals("20001", ((TransferBean) pay.getSerializableExtra("mTransferBean")).getOwner_id());
	}

	@Test
	public void theAmountIsCheckedAgainstMyBalance() {
		login(shop);
		TransferActivity t = open(shop, TransferActivity.class, new Intent().putExtra("mTransferBean", partner()));
		// The screen shows the merchant's withdrawable balance as what can be spent; canuser is
		// also the button that continues.
		assertTrue(text(t, R.id.canuser).contains("1280.50可用"));
		click(t, R.id.canuser);
		assertEquals("请输入金额", alert());
		// 5000 is more than the 1280.50 available, so the screen refuses it before starting the
		// confirmation.
		type(t, R.id.money, "5000");
		click(t, R.id.canuser);
		assertEquals("输入金额大于可用金额", alert());
		type(t, R.id.money, "50");
		type(t, R.id.des, "货款");
		click(t, R.id.canuser);
		Intent confirm = started(t, TransferConfirmActivity.class);
		assertEquals("50", confirm.getStringExtra("tran_money"));
		click(t, R.id.recharge);
		started(t, RechargeActivity.class);
	}

	private TransferConfirmActivity confirm() {
		login(shop);
		// The confirm screen reads the partner bean under "TransferBean", not under the
		// "mTransferBean" key the pay screen uses.
		return open(shop, TransferConfirmActivity.class, new Intent().putExtra("TransferBean", partner())
				.putExtra("tran_money", "50").putExtra("remark", "货款"));
	}

	@Test
	public void confirmsWithPayPasswordAndCodeAndMovesTheMoney() {
		TransferConfirmActivity c = confirm();
		click(c, R.id.send);
		shop.idle();
		type(c, R.id.pastword, "123123");
		type(c, R.id.repastword, shop.smsCode(MOBILE));
		click(c, R.id.confirm);
		shop.idle();
		Intent result = started(c, TransferResultActivity.class);
		// Paying 50 takes account 100 from 1280.50 to 1230.50, and account 510 ends at 250.00.
		assertEquals("1230.50", shop.store().table("account").get("100").getString("allow_cash"));
		assertEquals("250.00", shop.store().table("account").get("510").getString("allow_cash"));
		String sn = result.getStringExtra("serial_number");
		// Exactly two account log rows carry the transfer's serial number, which the result screen
		// receives.
		assertEquals(2, shop.store().table("account_log").where("order_sn", sn).size());
		open(shop, TransferResultActivity.class, result);
	}

	@Test
	public void aVoiceCodeThatCannotBeSentSaysSo() {
		TransferConfirmActivity c = confirm();
		click(c, R.id.send);
		shop.idle();
		click(c, R.id.send);
		shop.offline();
		// The second press on send brings up an alert, and the server goes offline before it is
		// confirmed, so that request fails and the network error text is shown.
		confirmAlert();
		shop.idle();
		shop.online();
		assertEquals(MyNet.NET_ERROR, alert());
	}

	@Test
	public void aMissingOrWrongCodeOrPasswordMovesNothing() {
		TransferConfirmActivity c = confirm();
		click(c, R.id.confirm);
		assertEquals("支付密码为空", alert());
		type(c, R.id.pastword, "123123");
		click(c, R.id.confirm);
		assertEquals("先获取验证码", alert());
		click(c, R.id.send);
		shop.idle();
		// Picks a code that differs from the one sent, whatever that code is, so the wrong-code
		// path is certain.
		type(c, R.id.repastword, "000000".equals(shop.smsCode(MOBILE)) ? "111111" : "000000");
		click(c, R.id.confirm);
		assertEquals("验证码错误", alert());
		type(c, R.id.pastword, "654321");
		type(c, R.id.repastword, shop.smsCode(MOBILE));
		click(c, R.id.confirm);
		shop.idle();
		assertEquals("支付密码错误", alert());
		// None of the failed confirmations starts another screen, and the balance stays at
		// 1280.50.
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("1280.50", shop.store().table("account").get("100").getString("allow_cash"));
	}

	@Test
	public void theHistoryListsTransfersAndOpensOne() {
		login(shop);
		// The code request and the transfer are sent straight to the server, with the logged-in
		// token, so the history has one entry without going through the screens.
		shop.call("getMsg", "mobile", MOBILE, "type", "19", "voice", "0", "merchant_id", "100",
				"token", MyApp.getInstance().getToken());
		shop.call("transFer", "merchant_id", "100", "token", MyApp.getInstance().getToken(), "tran_own_id", "512",
				"tran_money", "12.30", "paypassword", "123123", "remark", "样品费");
		TransferHistortyActivity all = open(shop, TransferHistortyActivity.class);
		assertEquals(1, rows(all, R.id.fanli_list));
		// An outgoing transfer of 12.30 is listed with a minus sign. Filtering by partner 512
		// still shows it because that partner received it.
		assertEquals("¥-12.30", text(row(all, R.id.fanli_list, 0), R.id.profit));
		TransferHistortyActivity withHim = open(shop, TransferHistortyActivity.class,
				new Intent().putExtra("mTransferBean", partner()));
		assertEquals(1, rows(withHim, R.id.fanli_list));
		assertEquals("¥-12.30", text(row(withHim, R.id.fanli_list, 0), R.id.profit));
		row(withHim, R.id.fanli_list, 0).findViewById(R.id.item).performClick();
		TransferAccountsDetailActivity detail = next(shop, withHim, TransferAccountsDetailActivity.class);
		assertEquals("转出", text(detail, R.id.deal_type));
		assertEquals("12.30", text(detail, R.id.deal_num));
		assertEquals("王小明", text(detail, R.id.account_name));
	}
}
