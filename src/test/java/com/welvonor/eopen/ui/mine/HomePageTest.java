/*
 * Tests the home page in both modes: the logged-in merchant's own page and another user's page
 * opened with user_id and isOther. Profile changes go through an action sheet that either opens
 * HpUpdateActivity, whose result code is fed back to the home page, or starts a gallery pick and
 * crop that uploads a picture. Uploads are awaited by polling the merchant row in the server store
 * and pumping the main looper. Sharing is checked through the ShareSDK records that Mine.share
 * reads.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.AddStoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A home page: mine (pictures, profile, share, new story) or another's (follow). */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void showsMyPageAndStartsAStory() {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		assertEquals("示例小店", text(h, R.id.name));
		// Only checks that the fan count text contains the seeded count of 2.
		assertTrue(text(h, R.id.fans_number).contains("2"));
		assertEquals("发表故事", text(h, R.id.add_history));
		click(h, R.id.add_history);
		started(h, AddStoryActivity.class);
	}

	@Test
	public void followsAndUnfollowsAnotherUser() {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class,
				new Intent().putExtra("user_id", "512").putExtra("isOther", true));
		assertEquals("王小明", text(h, R.id.name));
		// On another user's page, the share button in right_RL is hidden and add_history acts as
		// the follow toggle.
		assertEquals(View.GONE, h.findViewById(R.id.right_RL).getVisibility());
		assertEquals("+关注", text(h, R.id.add_history));
		click(h, R.id.add_history);
		shop.idle();
		assertEquals("已关注", text(h, R.id.add_history));
		// The follow row links the logged-in owner 102 to user 512.
		assertEquals(1, shop.store().table("follow").filter(f -> "102".equals(f.getString("owner_id"))
				&& "512".equals(f.getString("follow_user_id"))).size());
		click(h, R.id.add_history);
		shop.idle();
		// A second click removes the follow and restores the label.
		assertEquals("+关注", text(h, R.id.add_history));
	}

	/** Picks a picture for the sheet item and waits for its upload to land on the merchant's row. */
	private String upload(HomePageActivity h, String item, String key) throws Exception {
		// The sheet item chooses which picture is changed, and "从相册选择" sends it to the gallery
		// with request code 1.
		click(h, R.id.update_title_textView);
		sheet(item);
		sheet("从相册选择");
		pickAndCrop(h, 1);
		JSONObject m = shop.merchant(MOBILE);
		// Polls the merchant row up to 250 times 20 ms, about 5 seconds, until the uploaded URL
		// appears under the key.
		for (int i = 0; i < 250 && m.getString(key) == null; i++) {
			Thread.sleep(20);
		}
		// Then 50 rounds of a 10 ms sleep and idle let the screen's pending callbacks run before
		// asserting.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shop.idle();
		}
		assertNotNull(m.getString(key));
		return m.getString(key);
	}

	@Test
	public void changesMyAvatar() throws Exception {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		String url = upload(h, "更换头像", "portrait");
		assertTrue(url.contains("/files/"));
		// The new avatar URL is also kept as the app's user logo.
		assertEquals(url, MyApp.getInstance().getUserlogo());
	}

	@Test
	public void changesMyBackground() throws Exception {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		assertTrue(upload(h, "更换背景", "background").contains("/files/"));
	}

	@Test
	public void sharesMyPageOnlyWhenItIsComplete() {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		click(h, R.id.right_RL);
		// Sharing fails while the seeded merchant lacks a signature and background.
		assertEquals("分享失败！", alert());
		shop.merchant(MOBILE).put("signature", "好茶好生活");
		shop.merchant(MOBILE).put("background", shop.server().baseUrl() + "/files/bg.png");
		// The page is reopened so that it loads the completed profile.
		h = open(shop, HomePageActivity.class);
		click(h, R.id.right_RL);
		assertEquals("示例小店", share(0).getTitle());
		// The shared link is the merchant's shop_url.
		assertEquals(shop.merchant(MOBILE).getString("shop_url"), share(0).getUrl());
	}

	@Test
	public void changesMyNicknameSexAndSignature() {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		click(h, R.id.update_title_textView);
		sheet("修改昵称");
		Intent nick = started(h, HpUpdateActivity.class);
		HpUpdateActivity u = open(shop, HpUpdateActivity.class, nick);
		assertEquals("示例小店", text(u, R.id.repair_ET));
		type(u, R.id.repair_ET, "");
		click(u, R.id.right_RL);
		assertEquals("未填写内容", alert());
		// This name has 11 characters, one over the 10 that the counter allows.
		type(u, R.id.repair_ET, "一二三四五六七八九十一");
		click(u, R.id.right_RL);
		assertEquals("文字已超出", alert());
		type(u, R.id.repair_ET, "小茶馆");
		click(u, R.id.right_RL);
		shop.idle();
		// Result code 19 is handed back to the home page so that it shows the new name without
		// reloading.
		assertEquals(19, shadowOf(u).getResultCode());
		shadowOf(h).receiveResult(nick, 19, shadowOf(u).getResultIntent());
		assertEquals("小茶馆", text(h, R.id.name));

		click(h, R.id.update_title_textView);
		sheet("修改性别");
		u = next(shop, h, HpUpdateActivity.class);
		click(u, R.id.right_RL);
		// Saving without choosing a sex is refused.
		assertEquals("未选择性别", alert());
		click(u, R.id.Girl_RL);
		click(u, R.id.right_RL);
		shop.idle();
		// Each edit returns its own result code: 19, 20 or 21.
		assertEquals(20, shadowOf(u).getResultCode());

		click(h, R.id.update_title_textView);
		sheet("修改个性签名");
		u = next(shop, h, HpUpdateActivity.class);
		type(u, R.id.repair_ET, "好茶好生活");
		click(u, R.id.right_RL);
		shop.idle();
		assertEquals(21, shadowOf(u).getResultCode());
		JSONObject m = shop.merchant(MOBILE);
		assertEquals("小茶馆", m.getString("nick"));
		// Choosing Girl_RL is stored on the server as sex "2".
		assertEquals("2", m.getString("sex"));
		assertEquals("好茶好生活", m.getString("signature"));
	}

	@Test
	public void theNicknameCounterCountsTheNameAlreadyThere() {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		click(h, R.id.update_title_textView);
		sheet("修改昵称");
		HpUpdateActivity u = next(shop, h, HpUpdateActivity.class);
		// The counter starts at the current name's 4 characters, out of 10.
		assertEquals("4/10", text(u, R.id.tv_amount));
	}

	@Test
	public void aSignatureOfTheFullFortyFiveCharactersIsSaved() {
		login(shop);
		HomePageActivity h = open(shop, HomePageActivity.class);
		click(h, R.id.update_title_textView);
		sheet("修改个性签名");
		HpUpdateActivity u = next(shop, h, HpUpdateActivity.class);
		// The phrase has 14 characters, so three copies give 42, and three more make 45.
		String motto = "好茶好生活，欢迎来店里品尝。".repeat(3) + "谢谢您";
		assertEquals(45, motto.length());
		type(u, R.id.repair_ET, motto);
		click(u, R.id.right_RL);
		shop.idle();
		assertEquals(21, shadowOf(u).getResultCode());
		// All 45 characters reach the server uncut.
		assertEquals(motto, shop.merchant(MOBILE).getString("signature"));
	}
}
