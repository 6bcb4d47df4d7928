/*
 * Opens ShareSaveQrActivity with the shop's name, link, logo URL and caption, reads the QR bitmap
 * back from the image view and decodes it with ZXing to check that it holds the shop link. With a
 * logo, the code is replaced by a 1000-pixel-wide bitmap once the logo has loaded. Without one,
 * the plain code is decoded and saving writes a single file into the diankai folder of external
 * storage. The caption is changed by delivering a result from ShareSaveQrEditActivity.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.product.ShareSaveQrEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The shop's QR card that ShopMainActivity and ShopSetActivity open: the code, the caption, saving it. */
@RunWith(RobolectricTestRunner.class)
public class ShareSaveQrActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Logs in first. An empty logo gives the path without a logo.
	 */
	private ShareSaveQrActivity open(String logo) {
		TopSession.login(shop);
		Intent intent = new Intent().putExtra("shopname", "示例小店").putExtra("myshopUrl", "http://shop.example/s/100")
				.putExtra("logo_url", logo).putExtra("shopDesString", "扫码进店");
		return Robolectric.buildActivity(ShareSaveQrActivity.class, intent).setup().get();
	}

	private static String decode(android.view.View view) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies all pixels in row-major order with a stride of one bitmap width, the layout
		// RGBLuminanceSource expects.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int i = 0; i < px.length; i++) {
			px[i] = (px[i] >>> 24) == 0 ? 0xffffffff : px[i]; // a clear pixel shows the white card behind it
		}
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void theCodeHoldsTheShopAddressWithTheLogoAndTheCaptionCanBeEdited() throws Exception {
		// Publishes the bytes as logo.png on the rule's server, so logo_url points at a file that
		// can be fetched.
		shop.server().publish("logo.png", java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		ShareSaveQrActivity qr = open(shop.server().fileUrl("logo.png"));
		ImageView code = qr.findViewById(R.id.image_view_big);
		assertEquals("示例小店", ((TextView) qr.findViewById(R.id.shop_name)).getText().toString());
		// Polls up to 100 times at 50 ms, about 5 s, idling the main looper each time, while the
		// code is still 300 wide. Loading the logo replaces it with the 1000-wide bitmap.
		for (int i = 0; i < 100 && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 300; i++) {
			Thread.sleep(50);
			shadowOf(qr.getMainLooper()).idle();
		}
		assertEquals(1000, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
		assertEquals("http://shop.example/s/100", decode(code));

		qr.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(qr).getNextStartedActivity();
		assertEquals(ShareSaveQrEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("扫码进店", edit.getStringExtra("name"));
		// Delivers the editor's result carrying the new caption, which must then show in shop_des.
		shadowOf(qr).receiveResult(edit, 0, new Intent().putExtra("name", "新品上架 扫码有礼"));
		assertEquals("新品上架 扫码有礼", ((TextView) qr.findViewById(R.id.shop_des)).getText().toString());
	}

	@Test
	public void withoutALogoThePlainCodeIsSavedInTheGalleryFolder() throws Exception {
		// Marks external storage as mounted so the save can write to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShareSaveQrActivity qr = open("");
		assertEquals("http://shop.example/s/100", decode(qr.findViewById(R.id.image_view_big)));
		qr.findViewById(R.id.right_RL).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "diankai").listFiles();
		assertEquals(1, saved.length);
		// Exactly one non-empty file must exist, with a name ending in "dk.jpg".
		assertTrue(saved[0].getName().endsWith("dk.jpg") && saved[0].length() > 0);
	}
}
