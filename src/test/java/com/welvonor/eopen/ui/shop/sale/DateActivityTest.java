/*
 * Robolectric test for the sales-by-date screen. It places an order through the server, then
 * checks the per-brand sales row and the date range validation. It uses FindSession for login,
 * opening and alerts, and drives the date picker by calling its listener directly.
 */
package com.welvonor.eopen.ui.shop.sale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/** Sales by a chosen date range (SaleFragment's 日期): today's sale by brand, a reversed range refused. */
@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void todaysSalesShowByBrandAndAReversedRangeIsRefused() {
		// This FindSession login returns the token string itself.
		String token = FindSession.login(shop);
		// The order's products go as Base64 of this JSON list: 3 units of product 9301 at 68.00.
		String items = "[{\"product_id\":\"9301\",\"num\":\"3\",\"selling_price\":\"68.00\",\"sku_id\":\"\"}]";
		shop.call("orderAdd", "token", token, "merchant_id", "100", "consignee", "王芳", "mobile", "13700137000",
				"supplier_id", "9001", "freight", "0", "products", Base64.getEncoder().encodeToString(items.getBytes()));

		DateActivity dates = FindSession.open(shop, DateActivity.class, new Intent().putExtra("type", "2"));
		ListView list = dates.findViewById(R.id.sale_listview);
		// The type "2" view must show exactly one brand row, with the 3 units just ordered.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("绿源红茶", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.saleNum)).getText().toString());

		dates.findViewById(R.id.start_time).performClick();
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calls the date listener with year 2099, month 0 and day 1. Months are zero-based, so the
		// field reads "2099-01-01".
		shadowOf(pick).getOnDateSetListenerCallback().onDateSet(pick.getDatePicker(), 2099, 0, 1);
		assertEquals("2099-01-01", ((TextView) dates.findViewById(R.id.start_time)).getText().toString());
		// A start date after the end date, which stays today, must be refused, and the end date
		// must stay unchanged.
		dates.findViewById(R.id.commit_text).performClick();
		assertEquals("开始日期不能晚于结束日期", FindSession.alert());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) dates.findViewById(R.id.end_time)).getText().toString());
	}
}
