/*
 * Robolectric tests for sharing a product at a custom price. The price must fall between the agent
 * price and the retail price. A share saves a share_price row, sends its link, and appears in a
 * paged history list whose rows can be voided or shared again. goodsBean builds the product bean
 * from the server with the login token, and server-side shares are made directly through the
 * changeprice call.
 */
package com.welvonor.eopen.ui.shop.product;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing goods at a custom price between the agent price and the retail price; voiding a shared link. */
@RunWith(RobolectricTestRunner.class)
public class ShareVIPTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void sharesAtAPriceInRangeAndVoidsTheLink() {
		String token = login(shop).getString("token");
		ShareVIPActivity share = open(shop, ShareVIPActivity.class,
				new Intent().putExtra("shopGoodsBean", goodsBean(shop, token, "9313")));
		// For product 9313 the allowed range runs from the agent price 60.00 to 89.00.
		assertEquals("￥60.00-￥89.00", text(share, R.id.price_scope));
		click(share, R.id.edit);
		// Opening the editor and sharing with no price must give the empty-price alert.
		click(share, R.id.share_bt);
		assertEquals("价格不能为空", alert());
		type(share, R.id.edit_price, "50");
		click(share, R.id.share_bt);
		// 50 is below the agent price of 60, so it is refused.
		assertEquals("价格不能小于代理价", alert());
		type(share, R.id.edit_price, "75");
		click(share, R.id.share_bt);
		shop.idle();
		JSONObject link = table(shop, "share_price").find("product_id", "9313");
		assertEquals("75.00", link.getString("share_price"));
		// 75 is accepted and stored as the share price. The income is 75 − 60 = 15.00, and the
		// link sent to the share call is the saved share_url.
		assertEquals("15.00", link.getString("income_price"));
		assertEquals(link.getString("share_url"), share(0).getUrl());

		assertEquals(1, rows(share, R.id.listview));
		row(share, R.id.listview, 0).findViewById(R.id.item).performClick();
		// Tapping the history row opens an action dialog. Voiding must set the link's status to
		// "1".
		tapInDialog(shop, "作废");
		assertEquals("1", link.getString("status"));
	}

	@Test
	public void aReshareFromTheHistoryPutsTheSharePriceFirst() {
		String token = login(shop).getString("token");
		// Creates one share at 75 on the server, so the history's first row is that share.
		shop.call("changeprice", "token", token, "merchant_id", "100", "product_id", "9313", "vip_price", "75");
		ShareVIPActivity share = open(shop, ShareVIPActivity.class,
				new Intent().putExtra("shopGoodsBean", goodsBean(shop, token, "9313")));
		row(share, R.id.listview, 0).findViewById(R.id.item).performClick();
		tapInDialog(shop, "再次分享");
		share(5);
		Intent figure = started(share, ShareFigureActivity.class);
		// Sharing again passes the history's share price, not the range, as price to the poster
		// screen, together with the yuan_price.
		assertEquals("75.00", figure.getStringExtra("price"));
		assertEquals("129.00", figure.getStringExtra("yuan_price"));
	}

	@Test
	public void aPriceStartedWithThePointAsksForAProperPrice() {
		String token = login(shop).getString("token");
		ShareVIPActivity share = open(shop, ShareVIPActivity.class,
				new Intent().putExtra("shopGoodsBean", goodsBean(shop, token, "9313")));
		click(share, R.id.edit);
		// A lone decimal point must be refused as a malformed price.
		type(share, R.id.edit_price, ".");
		click(share, R.id.share_bt);
		assertEquals("请输入正确的价格", alert());
	}

	@Test
	public void afterAShareTheOlderSharesCanStillBeLoaded() {
		String token = login(shop).getString("token");
		for (int i = 0; i < 20; i++) {
			// Twenty server-side shares fill the history's first page of 20 rows.
			shop.call("changeprice", "token", token, "merchant_id", "100", "product_id", "9313", "vip_price", "70");
		}
		ShareVIPActivity share = open(shop, ShareVIPActivity.class,
				new Intent().putExtra("shopGoodsBean", goodsBean(shop, token, "9313")));
		assertEquals(20, rows(share, R.id.listview));
		type(share, R.id.edit_price, "75");
		click(share, R.id.share_bt);
		shop.idle();
		// After a new share the list still shows one page of 20 instead of growing.
		assertEquals(20, rows(share, R.id.listview));
		ListView list = share.findViewById(R.id.listview);
		// The last adapter item is the load-more footer. It must be visible, and tapping it must
		// bring in the 21st share.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.findViewById(R.id.load_text).performClick();
		shop.idle();
		assertEquals(21, rows(share, R.id.listview));
	}
}
