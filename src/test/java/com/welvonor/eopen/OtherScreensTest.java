/*
 * Drives the quick order, place search, nearby places, supplier filter, web page, contact, bank
 * card, chat search and related goods screens under Robolectric, against the server held by
 * ShopServerRule, and checks what each screen shows or hands back. Most tests log in through
 * TopSession, build an activity with setup(), and call shop.idle() after each step that talks to
 * the server before reading views or server tables. The quick order tests share the static
 * MyApp.order_map, which emptyTheCart clears after every test. They also share teaForLinXiaoyu,
 * which fills a screen by answering the intents of its goods and address pickers.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.testing.Yst;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import shopserver.ShopServer;

/** The quick order, places, web pages and the supplier filter: each opens and does its main work. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * Each test gets its own rule instance, so rows inserted or removed in the store by one test
	 * are not seen by the next.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@After
	public void emptyTheCart() {
		// order_map is static, so without this clear the goods one test put in would still be in
		// the cart of the next QuickActivity built.
		MyApp.order_map.clear();
	}

	/**
	 * Gathers all text under the window of the newest dialog, so a dialog must already have been
	 * shown in this test.
	 */
	private static String dialogText() {
		return TopSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void theQuickOrderOffersTheSuppliersCarriersAndWantsTheAddress() {
		TopSession.login(shop);
		// fastjson fills the bean from this JSON: 2 units at 68.00 of one supplier and brand,
		// without invoice.
		QuickGoodsBean tea = JSON.parseObject("{\"product_id\":\"9301\",\"sku_id\":\"93011\",\"supplier_id\":\"9001\",\"brand_id\":\"9201\","
				+ "\"num\":\"2\",\"selling_price\":\"68.00\",\"price\":\"68.00\",\"has_invoice\":\"0\",\"name\":\"祁门红茶 250g\"}", QuickGoodsBean.class);
		// The key is the bean's toString, as in teaForLinXiaoyu, and the good goes in before the
		// screen is built so the screen starts with it in the cart.
		MyApp.order_map.put(tea.toString(), tea);
		QuickActivity a = Robolectric.buildActivity(QuickActivity.class).setup().get();
		shop.idle();
		// Read only after idling, once the screen has the carriers for the cart's supplier.
		assertEquals("顺丰快递", ((TextView) a.findViewById(R.id.user_express)).getText().toString());
		// No address was chosen, so committing must stop at a dialog asking for complete
		// information instead of placing an order.
		a.findViewById(R.id.commit).performClick();
		assertTrue(dialogText(), dialogText().contains("请填写完整信息"));
	}

	@Test
	public void aQuickOrdersFreightCountsEveryGoodHandedBack() {
		TopSession.login(shop);
		QuickActivity a = teaForLinXiaoyu();
		a.findViewById(R.id.commit).performClick();
		shop.idle();
		// The new order is looked up by consignee; 20.00 is the freight expected for both goods
		// lines together, 2 plus 3 units.
		assertEquals("20.00", shop.store().table("orders", "order_id").find("consignee", "林小雨").getString("freight"));
	}

	@Test
	public void aQuickOrderSpendsTheCouponPicked() {
		// The token is kept because the coupon calls below are made directly to the server in this
		// user's name.
		String token = TopSession.login(shop).getString("token");
		// Inserts an unclaimed code with status 0 and empty user fields, then binds it to the
		// logged-in user through Couponbind, so the picker has one coupon to offer.
		shop.store().table("coupon_number").insert(ShopServer.obj("act_id", "9501", "card_code", "LY20240001", "user", "",
				"user_id", "", "use_time", "", "order_code", "", "status", "0", "status_text", "未领取"));
		shop.call("Couponbind", "token", token, "merchant_id", "100", "product", "LY20240001");
		QuickActivity a = teaForLinXiaoyu();
		// Tapping the promo row starts the coupon picker; its started intent is used to build a
		// real SelectCouponActivity, so the pick runs through that screen.
		a.findViewById(R.id.promo_RL).performClick();
		Intent asked = shadowOf(a).getNextStartedActivity();
		SelectCouponActivity pick = Robolectric.buildActivity(SelectCouponActivity.class, asked).setup().get();
		shop.idle();
		((ListView) pick.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The picker's result intent is delivered back to the quick order screen with result code
		// 151, as if the picker had finished.
		shadowOf(a).receiveResult(asked, 151, shadowOf(pick).getResultIntent());
		a.findViewById(R.id.commit).performClick();
		shop.idle();
		// Goods come to 2 × 120.00 + 3 × 68.00 = 444.00, and with freight of 20.00 the total would
		// be 464.00, so 454.00 shows that the picked coupon took 10.00 off.
		assertEquals("454.00", shop.store().table("orders", "order_id").find("consignee", "林小雨").getString("order_amount"));
		// The coupon row must have moved from status 0 to 2 once the order used it.
		assertEquals("2", shop.store().table("coupon_number").find("card_code", "LY20240001").getString("status"));
		// The pro_id joins with dashes supplier 9001, product 9301, sku 93011 and the 3 units
		// ordered; the first entry of the nested data array must have flag 1.
		assertEquals("1", shop.call("Couponreceived", "token", token, "merchant_id", "100", "pro_id", "9001-9301-93011-3")
				.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("flag"));
	}

	/** A quick order of 2 滇红 and 3 祁门红茶 (¥444) of 绿源茶业 to 林小雨, with the carrier's freight asked. */
	private QuickActivity teaForLinXiaoyu() {
		QuickActivity a = Robolectric.buildActivity(QuickActivity.class).setup().get();
		HashMap<String, QuickGoodsBean> goods = new HashMap<>();
		// Only the per-good fields differ, so each string is wrapped with the shared supplier,
		// brand and invoice fields before parsing.
		for (String g : new String[] { "\"product_id\":\"9303\",\"sku_id\":\"93031\",\"num\":\"2\",\"selling_price\":\"120.00\",\"name\":\"滇红 500g\"",
				"\"product_id\":\"9301\",\"sku_id\":\"93011\",\"num\":\"3\",\"selling_price\":\"68.00\",\"name\":\"祁门红茶 250g\"" }) {
			QuickGoodsBean b = JSON.parseObject("{\"supplier_id\":\"9001\",\"brand_id\":\"9201\",\"has_invoice\":\"0\"," + g + "}", QuickGoodsBean.class);
			goods.put(b.toString(), b);
		}
		// The goods picker is not run. The intent it started is answered with RESULT_OK and the
		// goods map under quickGoodsBean_down.
		a.findViewById(R.id.add_goods_LL).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("quickGoodsBean_down", goods));
		a.findViewById(R.id.add_BT).performClick();
		// The address picker is answered the same way, with consignee, mobile and the address
		// parts as separate extras.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("Consignee", "林小雨")
				.putExtra("Mobile", "13700000000").putExtra("Province", "上海市").putExtra("City", "上海市")
				.putExtra("District", "黄浦区").putExtra("Detail_address", "人民大道1号"));
		// Idles so that the freight asked for this address is in before the caller commits.
		shop.idle();
		return a;
	}

	@Test
	public void placeSearchNeedsAWordAndFindsPlacesOfTheCity() {
		// The city comes in as an extra, and the results must lie in it.
		LocationSearchActivity a = Robolectric.buildActivity(LocationSearchActivity.class,
				new Intent().putExtra("city", "上海市")).setup().get();
		// With the keyword box still empty, the search is refused with a dialog.
		a.findViewById(R.id.search_TV).performClick();
		assertTrue(dialogText().contains("请输入关键字"));
		((EditText) a.findViewById(R.id.local_ET)).setText("博物馆");
		a.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.local_list));
		// The place that matches the keyword must be listed, and a place of the same city that
		// does not match must not.
		assertTrue(rows, rows.contains("上海博物馆") && !rows.contains("南京东路步行街"));
	}

	@Test
	public void aNewPlaceSearchScreenShowsOnlyItsOwnResults() {
		LocationSearchActivity first = Robolectric.buildActivity(LocationSearchActivity.class,
				new Intent().putExtra("city", "上海市")).setup().get();
		((EditText) first.findViewById(R.id.local_ET)).setText("博物馆");
		first.findViewById(R.id.search_TV).performClick();
		shop.idle();
		// A second screen is built after the first one has searched, with another keyword; its
		// list must hold only its own match, nothing carried over.
		LocationSearchActivity again = Robolectric.buildActivity(LocationSearchActivity.class,
				new Intent().putExtra("city", "上海市")).setup().get();
		((EditText) again.findViewById(R.id.local_ET)).setText("步行街");
		again.findViewById(R.id.search_TV).performClick();
		shop.idle();
		String rows = TopSession.rows((ListView) again.findViewById(R.id.local_list));
		assertTrue(rows, rows.contains("南京东路步行街") && !rows.contains("上海博物馆"));
	}

	@Test
	public void nearbyPlacesAreListedAroundThePosition() {
		// No login or extras are given, and the list is filled from the server on open.
		AddLocationActivity a = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
		shop.idle();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.local_list));
		assertTrue(rows, rows.contains("人民广场") && rows.contains("上海博物馆"));
	}

	@Test
	public void supplierSearchFiltersTheListItIsGiven() {
		// The filter works on this handed-in list alone, which is why no idle follows the search
		// below.
		ArrayList<SupplierBean> all = new ArrayList<>(JSON.parseArray(
				"[{\"supplier_id\":\"9001\",\"supplier_name\":\"绿源茶业\"},{\"supplier_id\":\"9002\",\"supplier_name\":\"海岸服饰\"}]",
				SupplierBean.class));
		// The extra key is spelled suppiers_list, and the list is passed under that key here.
		SupplierSearchActivity a = Robolectric.buildActivity(SupplierSearchActivity.class,
				new Intent().putExtra("suppiers_list", all)).setup().get();
		// An empty box gives a dialog instead of filtering.
		a.findViewById(R.id.search_TV).performClick();
		assertTrue(dialogText().contains("输入为空"));
		((EditText) a.findViewById(R.id.order_ET)).setText("海岸");
		a.findViewById(R.id.search_TV).performClick();
		String rows = TopSession.rows((ListView) a.findViewById(R.id.listview));
		assertTrue(rows, rows.contains("海岸服饰") && !rows.contains("绿源茶业"));
	}

	@Test
	public void webPagesOpenWithTheSessionToken() {
		String token = TopSession.login(shop).getString("token");
		ShopWebViewActivity shopPage = Robolectric.buildActivity(ShopWebViewActivity.class,
				new Intent().putExtra("url", "http://shop.example/s/100")).setup().get();
		// The shop page loads exactly the passed URL with the session token appended as its only
		// query parameter.
		assertEquals("http://shop.example/s/100?token=" + token,
				shadowOf((WebView) shopPage.findViewById(R.id.webView)).getLastLoadedUrl());
		WebView_ScanProductActivity product = Robolectric.buildActivity(WebView_ScanProductActivity.class,
				new Intent().putExtra("product_url", "http://shop.example/p/9301").putExtra("product_name", "祁门红茶 250g")
						.putExtra("product_img", "")).setup().get();
		// The product page is only checked to start with the token part, so further parameters may
		// follow it.
		assertTrue(shadowOf((WebView) product.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith("http://shop.example/p/9301?token=" + token));
	}

	@Test
	public void aSharedProductPageCarriesNoSessionToken() {
		TopSession.login(shop);
		WebView_ScanProductActivity product = Robolectric.buildActivity(WebView_ScanProductActivity.class,
				new Intent().putExtra("product_url", "http://shop.example/p/9301").putExtra("product_name", "祁门红茶 250g")
						.putExtra("product_img", "http://shop.example/p/9301.png")).setup().get();
		// The share button opens an alert dialog of share targets; its first item is clicked, and
		// ShareSDK records what was shared.
		product.findViewById(R.id.right_RL).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The shared link is the bare product URL, without the ?token= part that the page itself
		// was loaded with.
		assertEquals("http://shop.example/p/9301", ShareSDK.getShareRecords().get(0).params.getUrl());
	}

	@Test
	public void messageDetailsOpens() {
		// Built with no login and no extras; only the title is checked.
		MessageDetailsActivity a = Robolectric.buildActivity(MessageDetailsActivity.class).setup().get();
		assertEquals("消息详情", ((TextView) a.findViewById(R.id.top_tittle)).getText().toString());
	}

	@Test
	public void contactsShowTheCountsOfCustomersPartnersAndSuppliers() {
		TopSession.login(shop);
		ContactMainActivity a = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		shop.idle();
		String texts = TopSession.texts(a.getWindow().getDecorView());
		// The partner count is only checked to be present, while the supplier count must be
		// exactly 2.
		assertTrue(texts, texts.contains("合伙人(") && texts.contains("供应商(2)"));
	}

	@Test
	public void bankCardsAndPasswordListMyCards() {
		TopSession.login(shop);
		BindbankAlipayActvity a = Robolectric.buildActivity(BindbankAlipayActvity.class).setup().get();
		shop.idle();
		String texts = TopSession.texts(a.getWindow().getDecorView());
		// The card number stored on the server must appear somewhere on the screen.
		assertTrue(texts, texts.contains("6222020200112233445"));
	}

	@Test
	public void chatSearchOpensOverTheChatContacts() {
		TopSession.login(shop);
		ChatSearchActivity a = Robolectric.buildActivity(ChatSearchActivity.class).setup().get();
		shop.idle();
		// The dialog text is passed as the assertion message; the test only checks that a dialog
		// exists.
		a.findViewById(R.id.search_TV).performClick();
		assertTrue(dialogText(), ShadowDialog.getLatestDialog() != null);
	}

	@Test
	public void chatSearchOpenedTwiceAtOnceReportsTheContactListItCouldNotGet() {
		TopSession.login(shop);
		// Neither screen is idled, so the first screen's contact list request is still pending
		// when the second screen makes its own.
		Robolectric.buildActivity(ChatSearchActivity.class).setup();
		Robolectric.buildActivity(ChatSearchActivity.class).setup(); // a second list request while the first is under way
		// Polls until a dialog exists instead of calling shop.idle; the dialog must then say the
		// requests were too frequent.
		Yst.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogText(), dialogText().contains("请求太频繁"));
	}

	@Test
	public void relatedGoodsStartWithTheTitle() {
		TopSession.login(shop);
		SelectRelGoodActivity a = Robolectric.buildActivity(SelectRelGoodActivity.class).setup().get();
		// Only the title is checked, with no idle, so no server answer is involved.
		assertEquals("选择关联商品", ((TextView) a.findViewById(R.id.top_tittle)).getText().toString());
	}
}
