/*
 * Exercises the two feeds of TopicMainActivity. The feed helper opens the activity, taps the radio
 * button for page 0 or 1, and reaches the fragment's friend_list through the ViewPager's fragment
 * tag. Rows are built with getView and a null convertView, so each check sees a freshly bound row.
 * One test passes an old row back as convertView to check that rebinding resets it. Taps on a row
 * go to the shop server; after shop.idle() the test reads either the server's store or a rebuilt
 * row.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.ShareSDK;
import shopserver.ShopServer;

/** The friend tab (MainActivity's 朋友): the 关注 and 全部 feeds and what a row does. */
@RunWith(RobolectricTestRunner.class)
public class TopicMainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void allFeedShowsPublicStoriesNewestFirst() {
		FindSession.login(shop);
		ListView list = feed(1);
		// 3 public seeded stories (阿青's private one stays hidden) + the footer
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("龙井配红茶，一天好心情。", text(row(list, 0), R.id.content_text));
		assertEquals("茶香小铺", text(row(list, 0), R.id.name));
	}

	@Test
	public void followingFeedHoldsMyStoriesAndThoseOfWhomIFollow() {
		String token = FindSession.login(shop);
		FindSession.post(shop, token, "我的第一条动态");
		// Inserting a follow row straight into the store makes ME follow 8002 without going
		// through the UI.
		shop.store().table("follow").insert(ShopServer.obj("owner_id", FindSession.ME, "follow_user_id", "8002"));
		ListView list = feed(0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("我的第一条动态", text(row(list, 0), R.id.content_text));
		assertEquals("夏装T恤到货，三色可选。", text(row(list, 1), R.id.content_text));
		// Row 1 is 8002's story, and it shows 已关注 because of the inserted follow row.
		assertEquals("已关注", text(row(list, 1), R.id.foucus_text));
	}

	@Test
	public void likeAndCommentReachTheStory() {
		FindSession.login(shop);
		ListView list = feed(1);
		View row = row(list, 1); // 海岸服饰小王's story 8102
		// The like is sent from the feed row itself. The filter must find exactly one favorite
		// from ME on 8102, so a second like row would fail the test.
		row.findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		assertEquals(1, shop.store().table("story_favorite").filter(l -> "8102".equals(l.getString("story_id"))
				&& FindSession.ME.equals(l.getString("user_id"))).size());

		row(list, 1).findViewById(R.id.discuss_LL).performClick();
		// The comment input opens as a PopupWindow, which is reached through the application's
		// shadow rather than the activity.
		PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View send = input.getContentView().findViewById(R.id.send_msg);
		send.performClick(); // blank: nothing is sent
		((EditText) input.getContentView().findViewById(R.id.reply_ET)).setText("颜色很正");
		// With text set, the second tap sends the comment. After idle, row 1 rebuilt from the
		// adapter must show a comment count of 1.
		send.performClick();
		shop.idle();
		assertEquals("颜色很正", shop.store().table("story_comment").find("story_id", "8102").getString("comment"));
		assertEquals("1", text(row(list, 1), R.id.discuss_num));
	}

	@Test
	public void aReusedRowShowsNoShareCountForAStoryNotShared() {
		FindSession.login(shop);
		// Story 8103 gets a share_total of 3 in the store before the feed loads, so row 0 shows 3.
		shop.store().table("story").get("8103").put("share_total", "3");
		ListView list = feed(1);
		View shared = row(list, 0);
		assertEquals("3", text(shared, R.id.share_num));

		// Row 1 is bound into row 0's old view as convertView. Its share_num must fall back to 分享,
		// so the 3 left in the reused view must not survive the rebind.
		View row = list.getAdapter().getView(1, shared, list);

		assertEquals("分享", text(row, R.id.share_num));
	}

	@Test
	public void aReloadOfTheFeedListsEachStoryOnce() {
		FindSession.login(shop);
		ListView list = feed(1);
		// After this broadcast and idle, the count must still be 4 and row 0 unchanged, so
		// whatever the broadcast triggers must not list any story twice.
		RuntimeEnvironment.getApplication().sendBroadcast(BroadcastDefine.createIntent(41));
		shop.idle();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("龙井配红茶，一天好心情。", text(row(list, 0), R.id.content_text));
	}

	@Test
	public void myOwnStoryIsDeletedFromTheRow() {
		String token = FindSession.login(shop);
		String id = FindSession.post(shop, token, "要删除的动态");
		ListView list = feed(1);
		// ME's fresh post is the newest story, so it is row 0, and only a story of ME's shows
		// delete_text.
		View mine = row(list, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_text).getVisibility());
		mine.findViewById(R.id.delete_text).performClick();
		shop.idle();
		assertNull(shop.store().table("story").get(id));
		// Once the post is deleted, row 0 is the newest seeded story again.
		assertEquals("龙井配红茶，一天好心情。", text(row(list, 0), R.id.content_text));
	}

	@Test
	public void shareSendsTheStoryPage() {
		FindSession.login(shop);
		ListView list = feed(1);
		// share_LL on row 1 (story 8102) opens a list dialog. Item 0 makes a ShareSDK share whose
		// title carries the author's name and whose url ends with the story page.
		row(list, 1).findViewById(R.id.share_LL).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(panel).clickOnItem(0);
		ShareSDK.ShareRecord sent = ShareSDK.getShareRecords().get(0);
		assertEquals("海岸服饰小王的动态", sent.params.getTitle());
		assertTrue(sent.params.getUrl().endsWith("/story-8102.html"));
	}

	/**
	 * Page 0 taps ilook_RB and any other value taps all_RB. The fragment tag has the
	 * android:switcher:<viewId>:<position> form that FragmentPagerAdapter gives its fragments. The
	 * second idle runs work queued after the fragment's list is found.
	 */
	private ListView feed(int page) {
		TopicMainActivity main = FindSession.open(shop, TopicMainActivity.class, null);
		main.findViewById(page == 0 ? R.id.ilook_RB : R.id.all_RB).performClick();
		shop.idle();
		ListView list = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.topic_viewpager + ":" + page).getView().findViewById(R.id.friend_list);
		shop.idle();
		return list;
	}

	/**
	 * Package-private so TopicSearchActivityTest can reuse it. A null convertView makes the
	 * adapter inflate and bind a new row.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
