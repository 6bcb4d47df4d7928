/*
 * Drives TopicDetailActivity under Robolectric against the shop server held by the rule. The open
 * helper starts each story with its id and owner id as extras. Each test logs in through
 * FindSession, taps views, then calls shop.idle() so the server's replies are handled before
 * anything is checked. What the activity sent (comments, favorites, follows, deletions) is read
 * back from the server's store tables. Where a tap leads is read from the Intent the activity
 * started.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;

/** A story's detail: comments and likes, follow, delete or report, reprint, share. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own
	 * ShopServerRule.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Puts the story_id and owner_id extras on the launch Intent, then lets FindSession.open start
	 * the activity with the rule's server.
	 */
	private TopicDetailActivity open(String storyId, String ownerId) {
		Intent i = new Intent().putExtra("story_id", storyId).putExtra("owner_id", ownerId);
		return FindSession.open(shop, TopicDetailActivity.class, i);
	}

	@Test
	public void showsTheStoryWithItsGoodsAndComments() {
		FindSession.login(shop);
		TopicDetailActivity d = open("8103", "8001");
		assertEquals("龙井配红茶，一天好心情。", text(d, R.id.content_text));
		ListView goods = d.findViewById(R.id.goods_list);
		assertEquals(2, goods.getAdapter().getCount());
		shadowOf(goods).performItemClick(0);
		// FindSession.started returns the Intent the activity launched; the first goods row must
		// open a WebViewActivity whose url contains the product's path.
		Intent page = FindSession.started(d, com.welvonor.eopen.webview.WebViewActivity.class);
		assertTrue(page.getStringExtra("url").contains("product-9301"));

		// A second activity opened on story 8101 checks its seeded comment, binding row 0 with a
		// null convertView.
		TopicDetailActivity seeded = open("8101", "8001");
		ListView comments = seeded.findViewById(R.id.tab_listview);
		assertEquals("看着就好喝", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.comment_text)).getText().toString());
	}

	@Test
	public void aStoryThatFailsToLoadCanBeLeft() {
		FindSession.login(shop);
		// Story 8199 is opened where the load fails; the left_RL button must still finish the
		// activity.
		TopicDetailActivity d = open("8199", "8001");
		d.findViewById(R.id.left_RL).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void commentThenDeleteItByLongPress() {
		FindSession.login(shop);
		TopicDetailActivity d = open("8102", "8002");
		// discuss_LL opens the reply input. The comment is sent only on send_msg, and it is stored
		// only after idle lets the request complete.
		d.findViewById(R.id.discuss_LL).performClick();
		((EditText) d.findViewById(R.id.reply_ET)).setText("好看");
		d.findViewById(R.id.send_msg).performClick();
		shop.idle();
		assertEquals("好看", shop.store().table("story_comment").find("story_id", "8102").getString("comment"));
		assertEquals("1", text(d, R.id.discuss_num));

		ListView comments = d.findViewById(R.id.tab_listview);
		// A long press on the comment row opens a dialog whose del_tv deletes the comment. find
		// then returns null because 8102 had only this one comment.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_RL).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tv).performClick();
		shop.idle();
		assertNull(shop.store().table("story_comment").find("story_id", "8102"));
	}

	@Test
	public void likeAndFollowThenUnfollow() {
		FindSession.login(shop);
		TopicDetailActivity d = open("8102", "8002");
		d.findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		// The favorite is looked up by the logged-in user's id (FindSession.ME) and must point at
		// story 8102.
		assertEquals("8102", shop.store().table("story_favorite").find("user_id", FindSession.ME).getString("story_id"));

		// foucus_RL toggles. The first tap adds one follow row from ME to 8002, and the second tap
		// removes it; each state is checked after idle.
		d.findViewById(R.id.foucus_RL).performClick();
		shop.idle();
		assertEquals(1, follows());
		d.findViewById(R.id.foucus_RL).performClick();
		shop.idle();
		assertEquals(0, follows());
	}

	@Test
	public void myStoryIsDeletedFromTheMoreSheet() {
		// FindSession.post publishes a story with the login token and returns its id. The story is
		// therefore ME's, and the more sheet offers 删除.
		String token = FindSession.login(shop);
		String id = FindSession.post(shop, token, "只是试试");
		TopicDetailActivity d = open(id, FindSession.ME);
		d.findViewById(R.id.right_RL).performClick();
		FindSession.sheet("删除");
		shop.idle();
		// The deletion is already in the store before the confirm dialog is tapped; the activity
		// finishes only after confirm.
		assertNull(shop.store().table("story").get(id));
		FindSession.confirm();
		assertTrue(d.isFinishing());
	}

	@Test
	public void anotherOnesStoryIsReportedOrReprinted() {
		FindSession.login(shop);
		TopicDetailActivity d = open("8101", "8001");
		// On another user's story, the same right_RL sheet offers 举报, which starts
		// JubaoTopicActivity with the story id.
		d.findViewById(R.id.right_RL).performClick();
		FindSession.sheet("举报");
		assertEquals("8101", FindSession.started(d, JubaoTopicActivity.class).getStringExtra("story_id"));

		// carry_LL starts StoryGoodCarryActivity with a FriendBean extra whose id is the story id,
		// not the owner id.
		d.findViewById(R.id.carry_LL).performClick();
		Intent carry = FindSession.started(d, StoryGoodCarryActivity.class);
		assertEquals("8101", ((com.welvonor.eopen.bean.FriendBean) carry.getSerializableExtra("friend")).getId());
	}

	@Test
	public void shareNeedsTheAuthorsPhotoWhileTheTitleBarSharesAnyway() {
		FindSession.login(shop);
		TopicDetailActivity d = open("8102", "8002");
		// For story 8102, share_LL shows the alert 分享失败. right_Share instead opens a list dialog
		// whose first item shares through ShareSDK; the recorded url must end with the story's
		// page path.
		d.findViewById(R.id.share_LL).performClick();
		assertEquals("分享失败", FindSession.alert());

		d.findViewById(R.id.right_Share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShareSDK.getShareRecords().get(0).params.getUrl().endsWith("/story-8102.html"));
	}

	/**
	 * Filters the whole follow table rather than using find, so a duplicate follow row would show
	 * up as a count above 1.
	 */
	private int follows() {
		return shop.store().table("follow").filter(f -> FindSession.ME.equals(f.getString("owner_id"))
				&& "8002".equals(f.getString("follow_user_id"))).size();
	}

	private static String text(TopicDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aFollowThatFailsShowsFollowAgain() {
		FindSession.login(shop);
		TopicDetailActivity d = open("8102", "8002");
		// With the server stopped, the follow request fails; foucus_text must then read 关注 again
		// and not keep a followed state.
		shop.server().stop();
		d.findViewById(R.id.foucus_RL).performClick();
		shop.idle();
		assertEquals("关注", text(d, R.id.foucus_text));
	}
}
