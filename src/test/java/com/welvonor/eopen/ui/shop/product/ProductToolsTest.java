/*
 * Robolectric tests for the screens around a product: the checkout's invoice form, the shipment
 * tracking web page, the QR caption editor, and the picture grids that build and save share
 * posters. Each screen is opened through ShopSession with the intent extras it reads. Where a
 * screen hands a result back, the test carries the result intent to the caller by hand. Work that
 * ends off the main thread, such as a region list, a saved poster or a toast, is awaited by
 * polling in 20 ms steps up to 250 times, about five seconds, with shop.idle() between polls where
 * the server must answer.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.GridView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The invoice of a checkout, a shipment's tracking page, a QR card's caption, a story's pictures. */
@RunWith(RobolectricTestRunner.class)
public class ProductToolsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theCheckoutTakesAnInvoice() throws InterruptedException {
		login(shop);
		// The pay screen gets its single order line from this supplier bean in the extra, not from
		// the server cart.
		SupplierBean supplier = new SupplierBean();
		supplier.setSupplier_name("绿源茶业");
		QuickGoodsBean tea = new QuickGoodsBean();
		tea.setName("祁门红茶 250g");
		tea.setSelling_price("68.00");
		tea.setNum("1");
		supplier.getData().add(tea);
		QuickPayActivity pay = open(shop, QuickPayActivity.class, new Intent().putExtra("order_supplierBean", supplier));
		click(pay, R.id.tv_pay_invoice);
		// Takes the intent the pay screen launched for the invoice form. The same intent is opened
		// here and later matched in receiveResult, which makes the round trip.
		Intent ask = started(pay, FillInvoiceActivity.class);
		FillInvoiceActivity invoice = open(shop, FillInvoiceActivity.class, ask);
		// Submitting with every field blank must show the incomplete-information alert.
		click(invoice, R.id.commit_TV);
		assertEquals("请填写完整信息", alert());
		type(invoice, R.id.copy_address, "示例小店");
		type(invoice, R.id.user_name, "王小店");
		type(invoice, R.id.user_phone, "13800138000");
		type(invoice, R.id.user_address, "南京东路100号");
		Dialog before = ShadowDialog.getLatestDialog();
		// The region picker opens only once its data has loaded, so the field is tapped again on
		// each poll until a new dialog becomes the latest one.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(20);
			shop.idle();
			click(invoice, R.id.user_p_c_d);
		}
		// Confirms whatever region the picker shows first, which is enough to complete the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		click(invoice, R.id.commit_TV);
		// The form must finish with result code 152 and a bean whose invoice title is the text
		// typed into copy_address.
		assertEquals(152, shadowOf(invoice).getResultCode());
		InvoiceBean bean = (InvoiceBean) shadowOf(invoice).getResultIntent().getSerializableExtra("invoiceBean");
		assertEquals("示例小店", bean.getInvoice_title());
		// Delivers the form's result to the pay screen under the request it started with. The
		// invoice row must then show the title.
		shadowOf(pay).receiveResult(ask, 152, shadowOf(invoice).getResultIntent());
		assertEquals("发票：示例小店", text(pay, R.id.tv_pay_invoice));
	}

	@Test
	public void tracksAShipmentOnItsPage() {
		login(shop);
		// These extras select the express detail mode. Only the URL's ending is checked, and it
		// must contain the tracking number.
		Intent track = new Intent().putExtra("ExpressDetail", true).putExtra("Logistics_company_id", "1")
				.putExtra("Logistics_order", "SF1000000003");
		GoodsWebViewActivity page = open(shop, GoodsWebViewActivity.class, track);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("express-SF1000000003.html"));
	}

	@Test
	public void theQrCaptionIsCheckedBeforeItIsKept() {
		// No login is needed; the starting caption comes from the name extra.
		ShareSaveQrEditActivity edit = open(shop, ShareSaveQrEditActivity.class, new Intent().putExtra("name", "示例小店"));
		type(edit, R.id.name_ET, "");
		// Keeping an empty caption must be refused. A non-empty one is returned in the result's
		// name extra.
		click(edit, R.id.right_RL);
		assertEquals("内容不能为空", alert());
		type(edit, R.id.name_ET, "扫码进店有惊喜");
		click(edit, R.id.right_RL);
		assertEquals("扫码进店有惊喜", shadowOf(edit).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void theQrCaptionCounterCountsTheCaptionItOpensWith() {
		ShareSaveQrEditActivity edit = open(shop, ShareSaveQrEditActivity.class, new Intent().putExtra("name", "示例小店"));
		// The counter shows the starting caption's length over a limit of 40. The four-character
		// name gives "4/40".
		assertEquals("4/40", text(edit, R.id.tv_amount));
	}

	@Test
	public void aSecondShareWithNoPictureTickedAsksForAPicture() {
		login(shop);
		ArrayList<String> pics = new ArrayList<String>();
		// Points the grid at a file that is never published.
		pics.add(shop.server().fileUrl("no-such.png"));
		ShareFigureActivity figure = open(shop, ShareFigureActivity.class, new Intent().putExtra("pic_list", pics)
				.putExtra("shopName", "示例小店").putExtra("textUrl", "http://shop.example/s/100")
				.putExtra("product_name", "海岸纯棉T恤").putExtra("price", "89.00").putExtra("yuan_price", "129.00"));
		GridView grid = figure.findViewById(R.id.goods_GV);
		// Each getView call with null builds a new cell, but a tap toggles the item it is bound
		// to. The second tap unticks the picture the first one ticked, so the second share has
		// nothing selected.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_IV).performClick();
		click(figure, R.id.share_TextView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_IV).performClick();
		click(figure, R.id.share_TextView);
		assertEquals("请选择图片", alert());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPosterOfOnlyTheNameAndPriceCarriesThem() throws Exception {
		ShareFigureActivity figure = openPosterScreen();
		// Both boxes start ticked (the default poster test shows qr checked), so these taps untick
		// them and leave only the name and price on the poster.
		for (int box : new int[] { R.id.qr, R.id.shop_info }) {
			click(figure, box);
		}
		List<Intent> sent = sharePoster(figure);
		// The saved poster's path comes from the data URI of the first broadcast intent.
		byte[] saved = java.nio.file.Files.readAllBytes(new File(sent.get(0).getData().getPath()).toPath());
		Bitmap poster = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		int marks = 0;
		// Scans the band from 70% to 88% of the height and counts pixels whose red plus green is
		// under 300. A white pixel (255 + 255 = 510) is not counted; black text (0 + 0) is. More
		// than 50 marks means something was drawn there.
		for (int y = poster.getHeight() * 7 / 10; y < poster.getHeight() * 88 / 100; y++) {
			for (int x = 0; x < poster.getWidth(); x++) {
				marks += Color.red(poster.getPixel(x, y)) + Color.green(poster.getPixel(x, y)) < 300 ? 1 : 0;
			}
		}
		assertTrue("marks " + marks, marks > 50);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theDefaultPosterOfAShopWithoutALogoIsSaved() throws Exception {
		ShareFigureActivity figure = openPosterScreen();
		List<Intent> sent = sharePoster(figure);
		// Without any taps the qr box stays ticked, and the share must broadcast exactly one saved
		// poster.
		assertTrue(((CheckBox) figure.findViewById(R.id.qr)).isChecked());
		assertEquals(1, sent.size());
	}

	private ShareFigureActivity openPosterScreen() {
		login(shop);
		// Publishes an image on the test server under figure.png so the grid's only picture can be
		// fetched.
		shop.server().publish("figure.png", java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(shop.server().fileUrl("figure.png"));
		return open(shop, ShareFigureActivity.class, new Intent().putExtra("pic_list", pics)
				.putExtra("shopName", "示例小店").putExtra("textUrl", "http://shop.example/s/100")
				.putExtra("product_name", "Coast cotton tee").putExtra("price", "89.00").putExtra("yuan_price", "129.00"));
	}

	/** Picks the first picture, shares it and waits for the saved poster's broadcast. */
	private List<Intent> sharePoster(ShareFigureActivity figure) throws InterruptedException {
		GridView grid = figure.findViewById(R.id.goods_GV);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_IV).performClick();
		click(figure, R.id.share_TextView);
		// Waits for the poster-saved broadcast for about five seconds at most. An empty list means
		// nothing was announced in that time.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = 0; i < 250 && sent.isEmpty(); i++) {
			Thread.sleep(20);
		}
		return sent;
	}

	@Test
	public void sharingAStoryWithAPictureSaysItWasSaved() throws InterruptedException {
		login(shop);
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(shop.server().fileUrl("story-share.png"));
		ShareStoryActivity story = open(shop, ShareStoryActivity.class, new Intent().putExtra("pic_list", pics)
				.putExtra("content", "新品到店").putExtra("textUrl", "http://shop.example/s/100"));
		GridView grid = story.findViewById(R.id.goods_GV);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_IV).performClick();
		click(story, R.id.share_TextView);
		// The saved toast comes after background work, so the test polls for it and idles the
		// server on each step.
		for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shop.idle();
		}
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGoodsQrIsSavedAsAPictureWhenTheCardIsNotReportedMounted() {
		login(shop);
		// Even with external storage reported unmounted, the QR must still be saved as exactly one
		// non-empty file in the diankai folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ShareFigureQrActivity qr = open(shop, ShareFigureQrActivity.class, new Intent().putExtra("shopName", "示例小店")
				.putExtra("textUrl", "http://shop.example/s/100").putExtra("product_name", "海岸纯棉T恤")
				.putExtra("price", "89.00").putExtra("yuan_price", "129.00"));
		click(qr, R.id.right_RL);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "diankai").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].isFile() && saved[0].length() > 0);
	}
}
