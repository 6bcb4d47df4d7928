/*
 * Robolectric tests cover the story and goods pages of HomePageActivity and MyFavoriteActivity
 * against a ShopServerRule store. They log in through FindSession and sometimes seed likes with
 * shop.call before a screen opens. page() fetches a view pager page by the
 * "android:switcher:<pager id>:<index>" tag that FragmentPagerAdapter assigns. row() builds an
 * adapter row with no convertView, and text() reads a TextView. Each test clicks a row control and
 * idles. It then compares the story_favorite, product_favorite, story or product tables, or the
 * adapter counts, with what the screen showed.
 */
package com.welvonor.eopen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.FindSession;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.ui.mine.MyFavoriteActivity;
import com.welvonor.eopen.webview.WebViewHomePageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A home page's pages (HomePageActivity) and 我的喜欢 (MyFavoriteActivity): stories, goods, likes. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * The rule is idled before the tag lookup. If no fragment has that tag, the getView() call
	 * throws a NullPointerException.
	 */
	private View page(FragmentActivity a, int pager, int i) {
		shop.idle();
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
	}

	/**
	 * Null is passed as convertView, so the adapter binds a row from scratch.
	 */
	private static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void anothersStoriesAreLikedThere() {
		FindSession.login(shop);
		// user_id 8001 with isOther true opens another user's page, where the delete control must
		// be GONE.
		HomePageActivity home = FindSession.open(shop, HomePageActivity.class,
				new Intent().putExtra("user_id", "8001").putExtra("isOther", true));
		AdapterView<?> stories = page(home, R.id.homepage_viewpager, 0).findViewById(R.id.story_list);
		assertEquals(1 + 2 + 1, stories.getAdapter().getCount()); // search header, 8103 and 8101, footer
		View newest = row(stories, 1);
		assertEquals("龙井配红茶，一天好心情。", text(newest, R.id.content_text));
		assertEquals(View.GONE, newest.findViewById(R.id.delete_LL).getVisibility());
		newest.findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		// The like is checked in the store: the row for FindSession.ME must name story 8103, the
		// newest story, shown at position 1.
		assertEquals("8103", shop.store().table("story_favorite").find("user_id", FindSession.ME).getString("story_id"));
	}

	@Test
	public void myOwnStoryIsDeletedFromMyPage() {
		String token = FindSession.login(shop);
		// The story is posted through the server first, so the page lists it at position 1, just
		// after the search header.
		String id = FindSession.post(shop, token, "我的小店开张了");
		HomePageActivity home = FindSession.open(shop, HomePageActivity.class, new Intent());
		AdapterView<?> stories = page(home, R.id.homepage_viewpager, 0).findViewById(R.id.story_list);
		row(stories, 1).findViewById(R.id.delete_LL).performClick();
		shop.idle();
		assertNull(shop.store().table("story").get(id));
	}

	@Test
	public void aShopProductLikedOnTheHomePageShowsInMyFavourites() {
		FindSession.login(shop);
		HomePageActivity home = FindSession.open(shop, HomePageActivity.class, new Intent());
		home.findViewById(R.id.product_RB).performClick();
		AdapterView<?> goods = page(home, R.id.homepage_viewpager, 1).findViewById(R.id.product_image);
		String name = text(row(goods, 0), R.id.name);
		row(goods, 0).findViewById(R.id.fans_LL).performClick();
		shop.idle();
		// The liked product id is mapped back to its name to show that the liked product is the
		// one on the clicked row.
		String liked = shop.store().table("product_favorite").find("owner_id", FindSession.ME).getString("product_id");
		assertEquals(name, shop.store().table("product", "product_id").get(liked).getString("name"));

		MyFavoriteActivity mine = FindSession.open(shop, MyFavoriteActivity.class, null);
		AdapterView<?> favourites = page(mine, R.id.vp_my_favorite, 0).findViewById(R.id.gv_my_favorite_goods);
		assertEquals(name, text(row(favourites, 0), R.id.tv_gv_my_favorite_goods_name));
		// Unliking from the favourites grid must clear the store row and also empty the adapter
		// that was already built.
		row(favourites, 0).findViewById(R.id.tv_gv_my_favorite_goods_favotite).performClick();
		shop.idle();
		assertNull(shop.store().table("product_favorite").find("owner_id", FindSession.ME));
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	public void twoFavouriteGoodsTakenAwayOneAfterTheOtherBothLeaveTheList() {
		String token = FindSession.login(shop);
		// Both products are liked through the server with type "0" before the favourites screen
		// opens, so the grid starts with two rows.
		for (String product : new String[] {"9311", "9314"}) {
			shop.call("productfavoriteedit", "token", token, "merchant_id", "100", "product_id", product,
					"product_merchant_id", "100", "type", "0");
		}
		MyFavoriteActivity mine = FindSession.open(shop, MyFavoriteActivity.class, null);
		AdapterView<?> favourites = page(mine, R.id.vp_my_favorite, 0).findViewById(R.id.gv_my_favorite_goods);
		assertEquals(2, favourites.getAdapter().getCount());
		View first = row(favourites, 0);
		View second = row(favourites, 1);
		first.findViewById(R.id.tv_gv_my_favorite_goods_favotite).performClick();
		second.findViewById(R.id.tv_gv_my_favorite_goods_favotite).performClick(); // before the first reply
		shop.idle();
		// Both clicks must take effect even though the second was sent before the first reply, so
		// neither the store nor the adapter may keep a row.
		assertNull(shop.store().table("product_favorite").find("owner_id", FindSession.ME));
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	public void moreThanTwentyFavouriteGoodsLoadTheirSecondPage() {
		String token = FindSession.login(shop);
		for (int i = 1; i <= 21; i++) {
			// Each copy of product 9311 drops its product_id so insert assigns a new one. The loop
			// makes 21 likes, one more than the 20 rows the first load shows.
			JSONObject copy = (JSONObject) shop.store().table("product", "product_id").get("9311").clone();
			copy.remove("product_id");
			String product = shop.store().table("product", "product_id").insert(copy).getString("product_id");
			shop.call("productfavoriteedit", "token", token, "merchant_id", "100", "product_id", product,
					"product_merchant_id", "100", "type", "0");
		}
		MyFavoriteActivity mine = FindSession.open(shop, MyFavoriteActivity.class, null);
		AdapterView<?> favourites = page(mine, R.id.vp_my_favorite, 0).findViewById(R.id.gv_my_favorite_goods);
		// The first load shows 20 rows. onLoadMore then fetches the second page, which adds the
		// 21st.
		assertEquals(20, favourites.getAdapter().getCount());
		((MyFavoriteGoodsFragment) mine.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_my_favorite + ":0")).onLoadMore();
		shop.idle();
		assertEquals(21, favourites.getAdapter().getCount());
	}

	@Test
	public void myFavouriteGoodsAfterTheLoginEndedShowTheServersMessage() {
		String token = FindSession.login(shop);
		// Logging out ends the token, so the favourites request that follows gets the server's
		// login message.
		shop.call("loGout", "token", token);
		MyFavoriteActivity mine = FindSession.open(shop, MyFavoriteActivity.class, null);
		View goods = page(mine, R.id.vp_my_favorite, 0);
		assertEquals("登录已失效，请重新登录", FindSession.alert());
		// The empty-state view llyt_no_msg must be visible along with the alert.
		assertEquals(View.VISIBLE, goods.findViewById(R.id.llyt_no_msg).getVisibility());
	}

	@Test
	public void aProductOpensWithItsAddressAndPictureFromTheHomePageAndMyFavourites() {
		String token = FindSession.login(shop);
		HomePageActivity home = FindSession.open(shop, HomePageActivity.class, new Intent());
		home.findViewById(R.id.product_RB).performClick();
		AdapterView<?> goods = page(home, R.id.homepage_viewpager, 1).findViewById(R.id.product_image);
		row(goods, 0).findViewById(R.id.gridView_item_LL).performClick();
		// The started intent is opened as a real activity to check what it loads.
		Intent open = FindSession.started(home, WebViewHomePageActivity.class);
		WebViewHomePageActivity product = FindSession.open(shop, WebViewHomePageActivity.class, open);
		// shareImgUrl is also the assertion message, so a failure prints the url.
		assertTrue(product.shareImgUrl, product.shareImgUrl.endsWith(".png"));
		// The loaded url must equal the product_url extra passed through MyNet.getUrl with the
		// login token.
		assertEquals(MyNet.getUrl(token, open.getStringExtra("product_url")),
				shadowOf((WebView) product.findViewById(R.id.webView)).getLastLoadedUrl());

		// The product is then liked so the favourites grid shows it at position 0. Opening it
		// there must pass the same picture as product_img.
		row(goods, 0).findViewById(R.id.fans_LL).performClick();
		shop.idle();
		MyFavoriteActivity mine = FindSession.open(shop, MyFavoriteActivity.class, null);
		AdapterView<?> favourites = page(mine, R.id.vp_my_favorite, 0).findViewById(R.id.gv_my_favorite_goods);
		row(favourites, 0).findViewById(R.id.llyt_gv_my_favorite_goods_item).performClick();
		assertEquals(product.shareImgUrl, FindSession.started(mine, WebViewHomePageActivity.class).getStringExtra("product_img"));
	}

	@Test
	public void storiesILikedAreListedInMyFavourites() {
		String token = FindSession.login(shop);
		// Story 8102 is liked through the server before the screen opens.
		shop.call("addFavorite", "token", token, "merchant_id", "100", "id", "8102");
		MyFavoriteActivity mine = FindSession.open(shop, MyFavoriteActivity.class, null);
		mine.findViewById(R.id.rb_favorite_story).performClick();
		AdapterView<?> stories = page(mine, R.id.vp_my_favorite, 1).findViewById(R.id.lv_fragment_story);
		assertEquals("夏装T恤到货，三色可选。", text(row(stories, 0), R.id.content_text));
		row(stories, 0).findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		// Clicking the like control in the favourites list removes the like from story_favorite.
		assertNull(shop.store().table("story_favorite").find("user_id", FindSession.ME));
	}
}
