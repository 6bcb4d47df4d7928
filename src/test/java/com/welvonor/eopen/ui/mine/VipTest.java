/*
 * Robolectric tests of SetViPActivity's price checks and VipInvitetionActivity's invite code, run
 * against ShopServerRule data after login(shop). The price test works through the refusals in turn
 * (empty, above the retail price, below the agent price) before a valid value is saved to the
 * product table. The invite tests read the shown code, replace it, copy it and share it, and check
 * that a failed first fetch leaves inviting and copying without effect.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A product's VIP price, and the VIP invitation codes. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void setsAVipPriceBetweenTheAgentAndRetailPrices() {
		login(shop);
		// highest_price 45.00 and max_agent_price 30.00 set the accepted range for the VIP price:
		// 50 is above it, 20 below it and 40 inside it.
		SetViPActivity v = open(shop, SetViPActivity.class, new Intent().putExtra("product_id", "9311")
				.putExtra("highest_price", "45.00").putExtra("max_agent_price", "30.00"));
		click(v, R.id.right_RL);
		assertEquals("价格不能为空", alert());
		type(v, R.id.vipprice_ET, "50");
		click(v, R.id.right_RL);
		assertEquals("价格不能大于零售价格", alert());
		type(v, R.id.vipprice_ET, "20");
		click(v, R.id.right_RL);
		assertEquals("价格不能小于代理价", alert());
		type(v, R.id.vipprice_ET, "40");
		click(v, R.id.right_RL);
		// The valid price needs shop.idle() before its success alert appears, while the three
		// refusals above are checked at once.
		shop.idle();
		assertEquals("设置成功", alert());
		confirmAlert();
		assertEquals(123, shadowOf(v).getResultCode());
		// The input 40 is stored with two decimals as 40.00 on product 9311.
		assertEquals("40.00", shop.store().table("product").get("9311").getString("vip_price"));
	}

	@Test
	public void aPriceOfOnlyADotIsRefused() {
		login(shop);
		SetViPActivity v = open(shop, SetViPActivity.class, new Intent().putExtra("product_id", "9311")
				.putExtra("highest_price", "45.00").putExtra("max_agent_price", "30.00"));
		// A lone dot fails with the format alert rather than with one of the range alerts.
		type(v, R.id.vipprice_ET, ".");
		click(v, R.id.right_RL);
		assertEquals("价格格式不正确", alert());
	}

	@Test
	public void getsAnotherInviteCodeCopiesAndSharesIt() {
		login(shop);
		VipInvitetionActivity v = open(shop, VipInvitetionActivity.class);
		String code = text(v, R.id.tv_vip_invitetion_code);
		// The code has six characters and is recorded in the vip_code table against merchant 100.
		assertEquals(6, code.length());
		assertEquals("100", shop.store().table("vip_code").get(code).getString("merchant_id"));
		click(v, R.id.tv_vip_invitetion_another);
		shop.idle();
		// Another code replaces the shown one, and the copy and share steps below use the new
		// code.
		assertNotEquals(code, text(v, R.id.tv_vip_invitetion_code));
		code = text(v, R.id.tv_vip_invitetion_code);
		click(v, R.id.tv_vip_invitetion_code);
		assertEquals("复制成功！", alert());
		ClipboardManager clip = (ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		click(v, R.id.tv_vip_invitetion_invite);
		assertTrue(share(0).getUrl().endsWith("vip_code=" + code));
	}

	@Test
	public void invitingOrCopyingWhenTheInviteCouldNotBeFetchedDoesNothing() {
		login(shop);
		// The server is offline only while the screen opens, so the first fetch of the code fails
		// but later taps run with the server back online.
		shop.offline();
		VipInvitetionActivity v = open(shop, VipInvitetionActivity.class);
		shop.online();
		click(v, R.id.tv_vip_invitetion_invite);
		// No share panel appears, and copying shows no success alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(v, R.id.tv_vip_invitetion_code);
		assertNotEquals("复制成功！", alert());
	}
}
