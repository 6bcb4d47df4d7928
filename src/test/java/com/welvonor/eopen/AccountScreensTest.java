/*
 * Drives the merchant's money screens against the shop server rule after TopSession.login. The
 * tests cover the income screen's balance and cards, the card-binding form's checks and region
 * picker, and the payment password change. They also cover adding a coupon by its number and the
 * list of privilege campaigns, including a reload by pulling the list down. shop.idle lets pending
 * server requests finish, and results are read from dialogs, list rows or the server's store.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Money and coupons: my account, binding a card, the payment password, coupons to use and to browse. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Gathers the text of the newest dialog's views, which is where these screens put their error
	 * and success messages.
	 */
	private static String dialogText() {
		return TopSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Picks the first province, city and district once the region list has come from the server. */
	private void pickRegion(BindBankActivity a) throws InterruptedException {
		// The dialog shown before the clicks is remembered so that a newly opened one can be
		// recognised.
		Dialog before = ShadowDialog.getLatestDialog();
		// Up to 250 rounds of 20 ms: each round lets server work finish and clicks the city button
		// again, since the picker opens only once the region data has arrived.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(20);
			shop.idle();
			a.findViewById(R.id.city_btn).performClick();
		}
		// Confirming at once keeps the first province, city and district the picker shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void myAccountShowsTheBalancesAndTheCards() {
		TopSession.login(shop);
		IncomeActivity a = Robolectric.buildActivity(IncomeActivity.class).setup().get();
		shop.idle();
		// allow_cash shows the balance with the ￥ sign and two decimals.
		assertEquals("￥1280.50", ((TextView) a.findViewById(R.id.allow_cash)).getText().toString());
		String cards = TopSession.rows((ListView) a.findViewById(R.id.lv_bank));
		// The assert message is the rows' text, so a failure shows what the list held.
		assertTrue(cards, cards.contains("6222020200112233445"));
	}

	@Test
	public void bindingACardRefusesEmptyFields() {
		TopSession.login(shop);
		BindBankActivity a = Robolectric.buildActivity(BindBankActivity.class).setup().get();
		shop.idle();
		// Submitting with every field empty brings up the empty-field dialog.
		a.findViewById(R.id.bankcard_submit).performClick();
		assertTrue(dialogText().contains("信息不能为空！"));
	}

	@Test
	public void bindingACardRefusesItUntilABankIsChosen() throws InterruptedException {
		TopSession.login(shop);
		BindBankActivity a = Robolectric.buildActivity(BindBankActivity.class).setup().get();
		shop.idle();
		((EditText) a.findViewById(R.id.bankuser_name)).setText("张三");
		((EditText) a.findViewById(R.id.card_no)).setText("6217000011112222333");
		// Name, card number and region are filled but no bank is chosen, and the form still shows
		// the same empty-field dialog.
		pickRegion(a);
		a.findViewById(R.id.bankcard_submit).performClick();
		shop.idle();
		assertTrue(dialogText().contains("信息不能为空！"));
	}

	@Test
	public void theRegionPickerOpensWhenTheFirstCityHasNoDistricts() throws InterruptedException {
		// The region data is replaced so that the first city has no districts, and the picker must
		// still open and confirm.
		shop.server().resource("/resource/open/province_data.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>"
				+ "<province name=\"广东省\"><city name=\"东莞市\"></city><city name=\"广州市\">"
				+ "<district name=\"天河区\" zipcode=\"510630\"/></city></province></root>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		TopSession.login(shop);
		BindBankActivity a = Robolectric.buildActivity(BindBankActivity.class).setup().get();
		pickRegion(a);
		// With no district chosen, the button reads province, city and a trailing comma with
		// nothing after it.
		assertEquals("广东省,东莞市,", ((TextView) a.findViewById(R.id.city_btn)).getText().toString());
	}

	@Test
	public void thePaymentPasswordChangesOnlyWhenBothNewOnesMatch() {
		TopSession.login(shop);
		// The merchant's current payment password is set on the server, so the old password typed
		// below matches it.
		shop.merchant("13800138000").put("pay_password", "111111");
		PasswordUpdateActivity a = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
		((EditText) a.findViewById(R.id.old_pw)).setText("111111");
		((EditText) a.findViewById(R.id.new_pw)).setText("222222");
		((EditText) a.findViewById(R.id.new_pw_c)).setText("333333");
		a.findViewById(R.id.right_RL).performClick();
		// The mismatch is caught in the screen before any request is made, so no idle is needed.
		assertTrue(dialogText().contains("密码不一致！"));

		((EditText) a.findViewById(R.id.new_pw_c)).setText("222222");
		a.findViewById(R.id.right_RL).performClick();
		shop.idle();
		assertTrue(dialogText().contains("修改成功"));
		// The server record holds the new password only after the attempt where both new entries
		// match.
		assertEquals("222222", shop.merchant("13800138000").getString("pay_password"));
	}

	@Test
	public void aCouponAddedByItsNumberBecomesMine() {
		TopSession.login(shop);
		SelectCouponActivity a = Robolectric.buildActivity(SelectCouponActivity.class).setup().get();
		shop.idle();
		a.findViewById(R.id.right_RL).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Confirming the empty input gives an empty-input message instead of a request.
		ask.findViewById(R.id.sweet_confirm_button).performClick();
		assertTrue(dialogText().contains("输入为空"));

		a.findViewById(R.id.right_RL).performClick();
		ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.sweet_edit_text)).setText("SP20240001");
		ask.findViewById(R.id.sweet_confirm_button).performClick();
		shop.idle();
		// The coupon row with that card code now carries user_id 100.
		assertEquals("100", shop.store().table("coupon_number").find("card_code", "SP20240001").getString("user_id"));
	}

	@Test
	public void privilegesListTheCampaignsInForce() {
		TopSession.login(shop);
		PrivilegeActivity a = Robolectric.buildActivity(PrivilegeActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.listview));
		// One campaign is listed and the other is left out; the next test brings the missing one
		// in by moving its end time.
		assertTrue(rows, rows.contains("满100减10") && !rows.contains("满200减30"));
	}

	@Test
	public void pullingThePrivilegesDownReloadsThem() {
		TopSession.login(shop);
		PrivilegeActivity a = Robolectric.buildActivity(PrivilegeActivity.class).setup().get();
		shop.idle();
		// Campaign 9502's end time is pushed far forward so it comes into force, and only a reload
		// can then show it.
		shop.store().table("coupon_act").get("9502").put("end_time", "2099-12-31 23:59");
		View swipe = a.findViewById(R.id.swipe_RL);
		// The swipe layout has to be measured and laid out at a real size before it can take touch
		// events.
		swipe.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 320, 400);
		// A drag from y 100 down in ten 25-pixel steps to 350 and then a release is long enough to
		// start the refresh.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 25 * i, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 350, 0));
		// Three seconds of looper time let the refresh request and the list update finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String rows = TopSession.rows((ListView) a.findViewById(R.id.listview));
		assertTrue(rows, rows.contains("满200减30"));
	}
}
