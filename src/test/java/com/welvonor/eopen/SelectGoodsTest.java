/*
 * Opens screens through the ShopSession helpers against the shop rule. The goods picker is given
 * extras including result_code 110. Tapping the first row and finishing must return 110, with that
 * product's id under "product_ids". The scanner tests point Camera at a generated QR image or at
 * nothing. A readable code must finish the scanner and start WebViewActivity with the decoded
 * address, while an empty view keeps it open with its prompt.
 */
package com.welvonor.eopen;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.utils.QrUtils;
import com.welvonor.eopen.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Camera;

/** Choosing goods for a caller (product_ids back); the scanner opened from the shop's menu. */
@RunWith(RobolectricTestRunner.class)
public class SelectGoodsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void picksGoodsAndHandsBackTheirIds() {
		login(shop);
		Intent pick = new Intent().putExtra("myselectNumber", 100).putExtra("is_need", true).putExtra("is_classify", true)
				.putExtra("result_code", 110);
		SelectGoodsActivity select = open(shop, SelectGoodsActivity.class, pick);
		ListView goods = (ListView) select.findViewById(R.id.listview);
		View first = goods.getAdapter().getView(0, null, goods);
		String name = text(first, R.id.description);
		first.findViewById(R.id.item).performClick();
		click(select, R.id.right_finish);
		assertEquals(110, shadowOf(select).getResultCode());
		String id = shadowOf(select).getResultIntent().getStringExtra("product_ids");
		// The returned id is looked up in the product table, and its name must equal the
		// description shown on the tapped row.
		assertEquals(name, table(shop, "product").get(id).getString("name"));
	}

	@Test
	public void theShopMenusScannerOpensTheScannedPage() {
		// A 300 × 300 QR image of the shop page is put in front of the camera before the scanner
		// opens.
		Camera.point(QrUtils.createImage("http://127.0.0.1:1/shop-100.html", 300, 300));
		try {
			MipcaActivityCapture scan = open(shop, MipcaActivityCapture.class);
			assertTrue(scan.isFinishing());
			assertEquals("http://127.0.0.1:1/shop-100.html", started(scan, WebViewActivity.class).getStringExtra("url"));
		} finally {
			// Cleared in finally so later tests see no image, even when an assertion above fails.
			Camera.point(null);
		}
	}

	@Test
	public void nothingInViewKeepsScanning() {
		MipcaActivityCapture scan = open(shop, MipcaActivityCapture.class);
		// With nothing to decode, the scanner stays open and shows its framing prompt.
		assertEquals(false, scan.isFinishing());
		assertEquals("将二维码/条码放入框内，即可自动扫描", text(scan, R.id.status_TV));
	}
}
