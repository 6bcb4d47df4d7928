/*
 * Opens QuickBuyActivity, taps the first product row after the list's headers, and picks the first
 * style in the spec sheet dialog that appears. It then types into the sheet's own-price field. The
 * first test checks the toast raised for an empty price, a price below the agent price, and a
 * price above the default price. The second checks that a price beginning with its decimal point
 * reaches the price label.
 */
package com.welvonor.eopen.controller;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The spec sheet's own price: empty, below the agent price, above the default price. */
@RunWith(RobolectricTestRunner.class)
public class QuickAddActionSheetTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void aCustomPriceMustLieBetweenTheAgentAndTheDefaultPrice() {
		login(shop);
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent());
		// The product list lives in the fragment placed in center_frame.
		ListView list = a.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView().findViewById(R.id.listview);
		// Using getHeaderViewsCount as the position skips the header views and takes the first
		// product row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item).performClick();
		shop.idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.style1_FL)).getChildAt(0).performClick();
		EditText own = sheet.findViewById(R.id.defined_price);
		own.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		own.setText("");
		sheet.findViewById(R.id.commit).performClick();
		assertEquals("自定义价格为空", ShadowToast.getTextOfLatestToast());
		// 0.01 serves as a price under the seeded product's agent price, and 99999 as a price over
		// its default price.
		own.setText("0.01");
		sheet.findViewById(R.id.commit).performClick();
		assertEquals("自定义价格不得低于代理价", ShadowToast.getTextOfLatestToast());
		own.setText("99999");
		sheet.findViewById(R.id.commit).performClick();
		assertEquals("自定义价格不得大于默认价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCustomPriceMayStartWithItsPoint() {
		login(shop);
		QuickBuyActivity a = open(shop, QuickBuyActivity.class, new Intent());
		ListView list = a.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView().findViewById(R.id.listview);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item).performClick();
		shop.idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.style1_FL)).getChildAt(0).performClick();
		EditText own = sheet.findViewById(R.id.defined_price);
		// A lone "." is typed first and must be accepted. ".5" must then show in the label as
		// 自定义：.5.
		own.setText(".");
		own.setText(".5");
		assertEquals("自定义：.5", ((android.widget.TextView) sheet.findViewById(R.id.price)).getText().toString());
	}
}
