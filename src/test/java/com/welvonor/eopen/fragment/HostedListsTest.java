/*
 * Robolectric tests check two list screens that return a choice to their caller. IMOrderActivity
 * hands an order back for a chat, and BindbankAlipayActvity edits, adds or returns bank cards.
 * page() idles the ShopServerRule and finds a pager page by its FragmentPagerAdapter tag. Each
 * test clicks a row and reads either the started intent or the activity's result code and result
 * intent.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.BindbankAlipayActvity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;
import com.welvonor.eopen.ui.mine.BankBindActivity;
import com.welvonor.eopen.ui.mine.BankUpdateActivity;
import com.welvonor.eopen.ui.shop.order.IMOrderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lists that other parts' screens host: an order to send in chat, my bank cards. */
@RunWith(RobolectricTestRunner.class)
public class HostedListsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private View page(FragmentActivity a, int pager, int i) {
		shop.idle();
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
	}

	@Test
	public void anOrderIsPickedForTheChatAfterConfirming() {
		login(shop);
		// The target id and conversation type passed in must come back in the result.
		IMOrderActivity pick = open(shop, IMOrderActivity.class,
				new Intent().putExtra("getTargetId", "g1").putExtra("getConversationType", "GROUP"));
		ListView orders = page(pick, R.id.cvp_imorder, 0).findViewById(R.id.order_listview);
		View first = orders.getAdapter().getView(0, null, orders);
		first.findViewById(R.id.item_LL).performClick();
		// The alert text only needs to start with 提示 before confirm() accepts it.
		assertTrue(FindSession.alert().startsWith("提示"));
		FindSession.confirm();
		// Confirming sets result code 66. The returned order's order_sn must match the row's 订单号：
		// text.
		assertEquals(66, shadowOf(pick).getResultCode());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals("g1", result.getStringExtra("getTargetId"));
		assertEquals(text(first, R.id.orderm_num), "订单号：" + ((OrderGoodsBean) result.getSerializableExtra("orderBean")).getOrder_sn());
	}

	@Test
	public void aBankCardIsEditedPickedOrAdded() {
		login(shop);
		BindbankAlipayActvity cards = open(shop, BindbankAlipayActvity.class, new Intent());
		ListView list = page(cards, R.id.deposit_viewpager, 0).findViewById(R.id.bank_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bank_item).performClick();
		// The card sent to the editor is kept, to compare with the card the picking screen returns
		// below.
		BankBean card = (BankBean) started(cards, BankUpdateActivity.class).getSerializableExtra("bankBean");

		page(cards, R.id.deposit_viewpager, 0).findViewById(R.id.add_bank).performClick();
		assertEquals(list.getAdapter().getCount() - 1, started(cards, BankBindActivity.class).getIntExtra("banklistsize", -1));

		// With isgetBank_alipay true, the same row click must return that card with result code
		// 123.
		BindbankAlipayActvity picking = open(shop, BindbankAlipayActvity.class, new Intent().putExtra("isgetBank_alipay", true));
		ListView again = page(picking, R.id.deposit_viewpager, 0).findViewById(R.id.bank_list);
		again.getAdapter().getView(0, null, again).findViewById(R.id.bank_item).performClick();
		assertEquals(123, shadowOf(picking).getResultCode());
		assertEquals(card.getCard_no(), ((BankBean) shadowOf(picking).getResultIntent().getSerializableExtra("bankBean")).getCard_no());
	}
}
