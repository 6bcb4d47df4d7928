/*
 * Tests the bank card list, binding a card and changing one, against the shop server rule,
 * checking both the list on screen and the bank_card table. The list's row count subtracts its
 * footer views. Binding replies with result code 110, which the list turns into a reload once
 * receiveResult hands it over. pickRegion is shared with the address tests.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

/** My bank cards: the list, binding a new card, changing one. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** Picks the first province, city and district once the region list has come from the server. */
	static void pickRegion(Activity a, int button) throws InterruptedException {
		// A new dialog is recognised by comparing it with whatever dialog was latest before, so a
		// dialog left over from an earlier step is not mistaken for the picker.
		Dialog before = ShadowDialog.getLatestDialog();
		// Up to 250 tries 20 ms apart, about five seconds. The region list is fetched from the
		// server in the background and the button opens no picker until it has arrived, so each
		// try clicks again.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(20);
			click(a, button);
		}
		// Confirms with the picker's first entries preselected, which gives the first province,
		// city and district.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void listsMyCardsAndBindsANewOne() throws InterruptedException {
		login(shop);
		MyBankCardActivity cards = open(shop, MyBankCardActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.lv_my_bank_card);
		// One existing card before binding.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		TextView no = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bank_num);
		assertEquals("6222020200112233445", no.getText().toString());

		click(cards, R.id.rlyt_add_bank_card);
		Intent add = started(cards, BankBindActivity.class);
		BankBindActivity bind = open(shop, BankBindActivity.class, add);
		type(bind, R.id.card_no, "6217000011112222333");
		click(bind, R.id.bankcard_submit);
		// Only the card number is filled, so the client refuses with the empty-field alert.
		assertEquals("信息不能为空！", alert());
		type(bind, R.id.bankuser_name, "张三");
		pickRegion(bind, R.id.city_btn);
		assertEquals("上海市,上海市,黄浦区", text(bind, R.id.city_btn));
		click(bind, R.id.bank_btn);
		// Confirms the bank dialog with its default choice. Without this step the bind is refused,
		// as the next test shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		click(bind, R.id.bankcard_submit);
		shop.idle();
		assertEquals("绑定成功", alert());
		confirmAlert();
		assertEquals(110, shadowOf(bind).getResultCode());
		shadowOf(cards).receiveResult(add, 110, null);
		shop.idle();
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// The new card is the second bank_card row of merchant 100.
		assertEquals("6217000011112222333", shop.store().table("bank_card").where("merchant_id", "100").get(1).getString("card_no"));
	}

	@Test
	public void aCardIsNotBoundBeforeABankIsChosen() throws InterruptedException {
		login(shop);
		BankBindActivity bind = open(shop, BankBindActivity.class);
		type(bind, R.id.bankuser_name, "张三");
		type(bind, R.id.card_no, "6217000011112222333");
		pickRegion(bind, R.id.city_btn);
		click(bind, R.id.bankcard_submit);
		shop.idle();
		assertEquals("信息不能为空！", alert());
		// Still only the existing card, so nothing was stored.
		assertEquals(1, shop.store().table("bank_card").where("merchant_id", "100").size());
	}

	@Test
	public void aRegionListThatFailsToLoadIsReported() throws InterruptedException {
		// A cut-off XML document that cannot be parsed, so loading the region list fails.
		shop.server().resource("/resource/open/province_data.xml", "<root><province name=\"上海市\">".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		login(shop);
		open(shop, BankBindActivity.class);
		// Waits up to about five seconds for the failure alert, idling the server each time so the
		// background load can finish.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(20);
			shop.idle();
		}
		assertEquals("地区数据加载失败", alert());
	}

	@Test
	public void changesACard() {
		login(shop);
		MyBankCardActivity cards = open(shop, MyBankCardActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.lv_my_bank_card);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bank_item).performClick();
		BankUpdateActivity update = next(shop, cards, BankUpdateActivity.class);
		assertEquals("张三", text(update, R.id.bankuser_name));
		type(update, R.id.bankuser_name, "张三丰");
		click(update, R.id.bankcard_submit);
		shop.idle();
		assertEquals("修改成功", alert());
		JSONObject card = shop.store().table("bank_card").get("701");
		assertEquals("张三丰", card.getString("card_name"));
		// After a successful change, the name field is expected to be cleared.
		assertTrue(text(update, R.id.bankuser_name).isEmpty());
	}
}
