/*
 * Robolectric tests for the store tools. These cover the check stand's self-service and
 * fixed-amount QRs, the invite codes that are made, listed, voided, shared, saved as pictures and
 * used by a second shop, and the flagship shop pages. Screens are driven through ShopSession, and
 * results are checked against the server's tables. Some pages call Java code from their
 * JavaScript; those calls are made here by reflection on the WebView's registered interface.
 * Pickers are confirmed at their first item, and slow saves or uploads are awaited by polling.
 */
package com.welvonor.eopen.ui.shop.store;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.shop.checkstand.CheckStandActivity;
import com.welvonor.eopen.ui.shop.inviteCode.WsInviteActivity;
import com.welvonor.eopen.ui.shop.inviteCode.WsInviteAddCodeActivity;
import com.welvonor.eopen.ui.shop.partner.NewInviteCodeActivity;
import com.welvonor.eopen.webview.WebViewActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The check stand's payment QRs, invite codes (made, listed, voided, used), the flagship shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopToolsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void checkStandMakesTheSelfServiceAndAFixedAmountQr() {
		login(shop);
		CheckStandActivity stand = open(shop, CheckStandActivity.class);
		// The self-service QR bitmap must already be drawn when the screen opens.
		assertNotNull(((BitmapDrawable) ((ImageView) stand.findViewById(R.id.selfhelp_img)).getDrawable()).getBitmap());
		click(stand, R.id.right_RL);
		// The top-right button must open the cashier log page in WebViewActivity.
		assertTrue(started(stand, WebViewActivity.class).getStringExtra("url").endsWith("cashier-log-100.html"));

		click(stand, R.id.appoint_RB);
		click(stand, R.id.appoint_qcg);
		// In fixed-amount mode, making a QR with no reason must be refused first.
		assertEquals("原因不能为空", alert());
		type(stand, R.id.appoint_reason_ET, "会员卡充值");
		type(stand, R.id.appoint_acconut_ET, "100");
		type(stand, R.id.appoint_privilege_ET, "120");
		click(stand, R.id.appoint_qcg);
		// A discount of 120 on a payment of 100 must be refused.
		assertEquals("优惠金额不得大于收款金额", alert());
		type(stand, R.id.appoint_privilege_ET, "10");
		click(stand, R.id.appoint_qcg);
		shop.idle();
		JSONObject code = table(shop, "cashier_code").find("reason", "会员卡充值");
		// A discount of 10 is accepted, and the server must store the code with its amount
		// formatted as 100.00.
		assertEquals("100.00", code.getString("amount"));
		assertNotNull(((BitmapDrawable) ((ImageView) stand.findViewById(R.id.appoint_img)).getDrawable()).getBitmap());
	}

	@Test
	public void checkStandAsksAgainForAnAmountThatIsOnlyAPoint() {
		login(shop);
		CheckStandActivity stand = open(shop, CheckStandActivity.class);
		click(stand, R.id.appoint_RB);
		type(stand, R.id.appoint_reason_ET, "会员卡充值");
		type(stand, R.id.appoint_acconut_ET, ".");
		click(stand, R.id.appoint_qcg);
		// An amount that is only a decimal point must be refused as badly formatted.
		assertEquals("金额格式不正确", alert());
	}

	@Test
	public void checkStandSharesThePriceItsQrWasMadeFor() {
		login(shop);
		// Puts a shop logo URL into the stored preferences before the screen opens.
		com.welvonor.eopen.app.MyApp.getInstance().getMustElement().edit().putString("shoplogo", "http://127.0.0.1/logo.png").commit();
		CheckStandActivity stand = open(shop, CheckStandActivity.class);
		click(stand, R.id.appoint_RB);
		type(stand, R.id.appoint_reason_ET, "会员卡充值");
		type(stand, R.id.appoint_acconut_ET, "100");
		type(stand, R.id.appoint_privilege_ET, "10");
		click(stand, R.id.appoint_qcg);
		shop.idle();
		type(stand, R.id.appoint_acconut_ET, "200");
		click(stand, R.id.appoint_gath);
		// The amount is changed to 200 after the QR is made. The shared text must still show the
		// QR's own price, 100 − 10 = 90.00.
		assertEquals("您需要支付¥90.00元", share(0).getText());
	}

	@Test
	public void anInviteCodeIsMadeListedVoided() {
		login(shop);
		NewInviteCodeActivity make = open(shop, NewInviteCodeActivity.class);
		click(make, R.id.code_button);
		// Making a code with no name filled in must show the incomplete-information alert.
		assertEquals("请完善信息", alert());
		type(make, R.id.unm_name, "张三");
		makeCode(make);
		String code = text(make, R.id.code_text);
		// A new code has 6 characters.
		assertEquals(6, code.length());

		click(make, R.id.right_RL);
		WsInviteActivity list = next(shop, make, WsInviteActivity.class);
		// The list's first row must start with the new code. Destroying it and confirming must set
		// the stored status to "0".
		assertTrue(text(row(list, R.id.id_listview, 0), R.id.invite_code).startsWith(code));
		row(list, R.id.id_listview, 0).findViewById(R.id.destroy).performClick();
		confirmAlert(shop);
		assertEquals("0", get(shop, "im_invite_code", code).getString("status"));
	}

	@Test
	public void aNewInviteCodeKeepsTheChosenValidity() {
		login(shop);
		NewInviteCodeActivity make = open(shop, NewInviteCodeActivity.class);
		type(make, R.id.unm_name, "张三");
		click(make, R.id.time_list);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_express)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		makeCode(make);
		assertEquals("168", get(shop, "im_invite_code", text(make, R.id.code_text)).getString("valid_hours"));
	}

	/** Picks the first supplier and level offered and makes the code. */
	private void makeCode(NewInviteCodeActivity make) {
		// Each picker is confirmed at the item it opens on. Idling after the supplier pick and
		// after the code request lets the server replies land before the next step.
		click(make, R.id.supply_text);
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		shop.idle();
		click(make, R.id.level_text);
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		click(make, R.id.code_button);
		shop.idle();
	}

	@Test
	public void aNewInviteCodeIsShared() {
		String token = login(shop).getString("token");
		// Sets the shop's name and logo before the code is shared.
		shop.call("Merchantedit1", "token", token, "merchant_id", "100", "merchant_name", "示例小店", "shop_logo", "shop-1.png");
		NewInviteCodeActivity make = open(shop, NewInviteCodeActivity.class);
		type(make, R.id.unm_name, "张三");
		makeCode(make);
		click(make, R.id.share_LL);
		shop.idle();
		// The shared URL must be the link stored with the new code.
		assertEquals(get(shop, "im_invite_code", text(make, R.id.code_text)).getString("link"), share(0).getUrl());
	}

	@Test
	public void anInviteCodeQrIsSavedWithoutASupplierLogo() {
		JSONObject me = login(shop);
		// The code is made on the server, so the list opens with it as the first row.
		shop.call("inviteCode", "token", me.getString("token"), "merchant_id", "100", "supplyId", "9001",
				"levelId", "2", "unm_name", "李四");
		WsInviteActivity list = open(shop, WsInviteActivity.class);
		row(list, R.id.id_listview, 0).findViewById(R.id.qcg).performClick();
		// The QR opens a popup, and its copy_cramre button saves the picture. The saved toast must
		// appear.
		shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_cramre).performClick();
		assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInviteCodeQrIsSavedWhenTheSupplierLogoCannotBeHad() {
		JSONObject me = login(shop);
		shop.call("inviteCode", "token", me.getString("token"), "merchant_id", "100", "supplyId", "9001",
				"levelId", "2", "unm_name", "李四");
		// Points the supplier logo at port 1 on the local host, so fetching it fails. Saving must
		// still report success.
		shop.store().table("supplier", "supplier_id").get("9001").put("logo", "http://127.0.0.1:1/logo.png");
		WsInviteActivity list = open(shop, WsInviteActivity.class);
		row(list, R.id.id_listview, 0).findViewById(R.id.qcg).performClick();
		shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_cramre).performClick();
		assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewInviteCodeQrIsSavedWhenTheSupplierLogoCannotBeHad() {
		login(shop);
		// Every supplier gets an unreachable logo, whichever one the picker offers first.
		for (JSONObject sup : shop.store().table("supplier", "supplier_id").all()) {
			sup.put("logo", "http://127.0.0.1:1/logo.png");
		}
		NewInviteCodeActivity make = open(shop, NewInviteCodeActivity.class);
		type(make, R.id.unm_name, "张三");
		makeCode(make);
		click(make, R.id.ws_invite1);
		shadowOf(make.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_cramre).performClick();
		assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherShopJoinsTheSupplierWithTheCode() {
		JSONObject me = login(shop);
		// The code comes from the data object of the server's reply.
		String code = shop.call("inviteCode", "token", me.getString("token"), "merchant_id", "100", "supplyId", "9001",
				"levelId", "2", "unm_name", "李四").getJSONObject("data").getString("code");
		JSONObject other = shop.register("13700137000", "123456", "李四小店");
		// Switches the stored token and merchant id to a newly registered shop, so the screen acts
		// as that shop.
		com.welvonor.eopen.app.MyApp.getInstance().getMustElement().edit().putString("token", other.getString("token"))
				.putString("merchant_id", other.getString("merchant_id")).commit();
		WsInviteAddCodeActivity use = open(shop, WsInviteAddCodeActivity.class);
		click(use, R.id.sumit);
		assertEquals("请先填写邀请码！", alert());
		type(use, R.id.newcode, code);
		click(use, R.id.sumit);
		shop.idle();
		assertEquals("邀请码使用成功", alert());
		// After the success alert, the second shop must appear as a member of the supplier.
		assertNotNull(table(shop, "supplier_member").find("merchant_id", other.getString("merchant_id")));
	}

	@Test
	public void flagshipShopsOpenTheirPage() {
		login(shop);
		ShopManageActivity shops = open(shop, ShopManageActivity.class);
		// Tapping the first flagship row must start the page activity. Opening it must load some
		// URL.
		row(shops, R.id.flagship_list, 0).findViewById(R.id.item).performClick();
		Intent page = started(shops, FlagShopWebViewActivity.class);
		FlagShopWebViewActivity web = open(shop, FlagShopWebViewActivity.class, page);
		assertNotNull(shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aFlagshipQrThatCannotBeFetchedIsNotReportedSaved() throws Exception {
		login(shop);
		ShopManageActivity shops = open(shop, ShopManageActivity.class);
		row(shops, R.id.flagship_list, 0).findViewById(R.id.item).performClick();
		FlagShopWebViewActivity web = open(shop, FlagShopWebViewActivity.class, started(shops, FlagShopWebViewActivity.class));
		// Gets the object registered under JsQr and calls its save method as the page's script
		// would on a long press. setAccessible allows the call even if the method's class is not
		// public.
		Object kit = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getJavascriptInterface("JsQr");
		java.lang.reflect.Method save = kit.getClass().getMethod("saveQrOnclick", String.class);
		save.setAccessible(true);
		save.invoke(kit, "http://127.0.0.1:1/qr.png"); // a long press on a QR the page cannot serve
		tapInDialog(shop, "保存");
		// Waits until the latest dialog is a result alert holding content text, since the fetch
		// fails only after a network attempt.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().findViewById(R.id.sweet_content_text) == null; i++) {
			Thread.sleep(20);
			shop.idle();
		}
		assertEquals("保存失败", alert());
	}

	@Test
	public void theOwnShopPageIsSharedWithTheNewLogoAndDescription() throws Exception {
		login(shop);
		java.io.File logo = java.io.File.createTempFile("logo", ".png");
		// Writes a small image file to stand as the cropped logo.
		java.nio.file.Files.write(logo.toPath(), java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		com.welvonor.eopen.ShopSetActivity settings = open(shop, com.welvonor.eopen.ShopSetActivity.class);
		com.welvonor.eopen.utils.ImageUtils.cropImageUri = android.net.Uri.fromFile(logo); // the cropped logo
		// With cropImageUri set, a successful crop result starts the logo upload. The loop waits
		// up to 100 × 50 ms for the merchant's shop_logo to fill.
		settings.onActivityResult(com.welvonor.eopen.utils.ImageUtils.CROP_IMAGE, android.app.Activity.RESULT_OK, new Intent());
		for (int i = 0; i < 100 && shop.merchant(MOBILE).getString("shop_logo").isEmpty(); i++) {
			Thread.sleep(50);
		}
		com.welvonor.eopen.ui.mine.ReFixActivity des = open(shop, com.welvonor.eopen.ui.mine.ReFixActivity.class,
				new Intent().putExtra("shopset", 15));
		type(des, R.id.repair_ET, "手作烘焙，当天现烤");
		click(des, R.id.right_RL);
		shop.idle();

		com.welvonor.eopen.bean.ShopTextBean own = new com.welvonor.eopen.bean.ShopTextBean();
		own.setShop_url(shop.merchant(MOBILE).getString("shop_url"));
		FlagShopWebViewActivity web = open(shop, FlagShopWebViewActivity.class, new Intent().putExtra("shop", own));
		click(web, R.id.right_RL);
		shop.idle();
		// what the served androidgetinfo.js reads from the page: the title, the meta description, the first picture
		String html = new String(shop.server().file(own.getShop_url()), java.nio.charset.StandardCharsets.UTF_8);
		Object kit = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getJavascriptInterface("jsAndroid");
		java.lang.reflect.Method info = kit.getClass().getMethod("getShareInfo", String.class, String.class, String.class, String.class);
		info.setAccessible(true);
		// Each regex pulls one part of the served page, for example "<title>X</title>" gives "X".
		// The parts are the title, the first img src and the meta description, and they are passed
		// to getShareInfo as the page script would pass them.
		info.invoke(kit, own.getShop_url(), html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"), html.replaceAll("(?s).*?<img src=\"(.*?)\".*", "$1"),
				html.replaceAll("(?s).*<meta name=\"description\" content=\"(.*?)\".*", "$1"));
		cn.sharesdk.framework.Platform.ShareParams shared = share(0);
		assertEquals("示例小店", shared.getTitle());
		assertEquals("手作烘焙，当天现烤", shared.getText());
		// The share must carry the shop name, the new description and the uploaded logo URL.
		assertEquals(shop.merchant(MOBILE).getString("shop_logo"), shared.getImageUrl());
	}
}
