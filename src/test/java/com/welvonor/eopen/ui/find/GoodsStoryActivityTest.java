/*
 * Tests the stories screen for product 9301, whose view pager shows the owner's stories on page 0
 * and recommended stories on page 1. open passes the product id and the self_story_state flag.
 * page idles the server, then finds the pager fragment by the tag that the support
 * FragmentPagerAdapter gives it and returns a list from that fragment's view. Row and text helpers
 * come from TopicMainActivityTest. The tests cover deleting one's own story, reprinting a
 * recommended story and undoing it, a like sent after its story has gone, replying to a comment,
 * and the collection screen GoodsStoryCollActivity.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.view.CustomViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stories of one of my goods: mine (page 0) and recommended ones (page 1), and the collection. */
@RunWith(RobolectricTestRunner.class)
public class GoodsStoryActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * mine sets self_story_state; the product is always 9301.
	 */
	private GoodsStoryActivity open(boolean mine) {
		return FindSession.open(shop, GoodsStoryActivity.class,
				new Intent().putExtra("product_id", "9301").putExtra("self_story_state", mine));
	}

	private ListView page(GoodsStoryActivity a, int i, int list) {
		// Idling first lets the fragment's list load before it is read.
		shop.idle();
		// The tag has the form "android:switcher:<pager id>:<index>"; if the pager has not created
		// fragment i, f is null and getView throws.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
		return f.getView().findViewById(list);
	}

	@Test
	public void myStoryOfTheProductIsDeletedAfterConfirming() {
		String token = FindSession.login(shop);
		// Posted directly with product_ids 9301, so it appears as row 0 on the mine page.
		String id = FindSession.post(shop, token, "这款红茶卖得好", "product_ids", "9301");
		GoodsStoryActivity a = open(true);
		ListView mine = page(a, 0, R.id.lv_fragment_story);
		assertEquals("这款红茶卖得好", TopicMainActivityTest.text(TopicMainActivityTest.row(mine, 0), R.id.content_text));
		TopicMainActivityTest.row(mine, 0).findViewById(R.id.delete_text).performClick();
		FindSession.confirm();
		shop.idle();
		// Deletion happens only after the confirm press, and the story id must then be gone from
		// the story table.
		assertNull(shop.store().table("story").get(id));
	}

	@Test
	public void aRecommendedStoryIsReprintedOntoTheProductThenUndone() {
		FindSession.login(shop);
		GoodsStoryActivity a = open(false);
		ListView others = page(a, 1, R.id.listview);
		View first = others.getAdapter().getView(1, null, others); // 0 is the 写故事 header
		assertEquals("+搬用", TopicMainActivityTest.text(first, R.id.foucus_text));
		// The reprint creates a copy with reprint_of 8103 owned by ME, and the pager switches back
		// to page 0.
		first.findViewById(R.id.foucus_RL).performClick();
		shop.idle();
		JSONObject copy = shop.store().table("story").find("reprint_of", "8103");
		assertEquals(FindSession.ME, copy.getString("owner_id"));
		assertEquals(0, ((CustomViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());

		// A new activity on the mine page shows the reprint marked with the 搬用自—茶香小铺 prefix; a
		// reprint is deleted through delete_text1 rather than delete_text.
		GoodsStoryActivity again = open(true);
		ListView mine = page(again, 0, R.id.lv_fragment_story);
		View reprint = TopicMainActivityTest.row(mine, 0);
		assertTrue(TopicMainActivityTest.text(reprint, R.id.is_mystory).startsWith("搬用自—茶香小铺"));
		reprint.findViewById(R.id.delete_text1).performClick();
		FindSession.confirm();
		shop.idle();
		assertNull(shop.store().table("story").get(copy.getString("id")));
	}

	@Test
	public void aLikeOfARecommendedStoryDeletedMeanwhileIsTakenBack() {
		FindSession.login(shop);
		GoodsStoryActivity a = open(false);
		ListView others = page(a, 1, R.id.listview);
		View first = others.getAdapter().getView(1, null, others);
		// The like count is read before the click, and the disabled favorite_text marks the story
		// as not liked.
		String likes = TopicMainActivityTest.text(first, R.id.favorite_num);
		assertFalse(first.findViewById(R.id.favorite_text).isEnabled());
		shop.store().table("story").remove("8103"); // its author deletes it meanwhile
		// The like is sent after the story is removed, so the request fails, and the row must keep
		// both the old count and the disabled state.
		first.findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		View again = others.getAdapter().getView(1, null, others);
		assertEquals(likes, TopicMainActivityTest.text(again, R.id.favorite_num));
		assertFalse(again.findViewById(R.id.favorite_text).isEnabled());
	}

	@Test
	public void aReplyToACommentOfARecommendedStoryIsStored() {
		FindSession.login(shop);
		GoodsStoryActivity a = open(false);
		ListView others = page(a, 1, R.id.listview);
		ListView replies = others.getAdapter().getView(2, null, others).findViewById(R.id.reply_list); // story 8101
		// The first reply in the nested list under story 8101.
		TextView comment = replies.getAdapter().getView(0, null, replies).findViewById(R.id.textview);
		Spanned text = (Spanned) comment.getText();
		// Taps the first ClickableSpan that covers the comment's last character; this opens the
		// reply popup.
		text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(comment);
		PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The hint names the author of the comment being answered.
		assertEquals("回复阿青", ((EditText) input.getContentView().findViewById(R.id.reply_ET)).getHint().toString());
		((EditText) input.getContentView().findViewById(R.id.reply_ET)).setText("确实好喝");
		input.getContentView().findViewById(R.id.send_msg).performClick();
		shop.idle();
		JSONObject reply = shop.store().table("story_comment").find("comment", "确实好喝");
		assertEquals("8101", reply.getString("story_id"));
		// comment_at_user_id ties the stored reply to that comment's author, user 8003.
		assertEquals("8003", reply.getString("comment_at_user_id"));
	}

	@Test
	public void theCollectionListsOthersStoriesOfTheProduct() {
		FindSession.login(shop);
		GoodsStoryActivity a = open(true);
		shop.idle();
		// right_text starts the collection with the product id carried over; the started Intent is
		// then opened directly with FindSession.open.
		a.findViewById(R.id.right_text).performClick();
		Intent coll = FindSession.started(a, GoodsStoryCollActivity.class);
		assertEquals("9301", coll.getStringExtra("product_id"));
		GoodsStoryCollActivity c = FindSession.open(shop, GoodsStoryCollActivity.class, coll);
		ListView list = c.findViewById(R.id.lv_fragment_story);
		// Position 1 is read, as on page 1, for the first story of another owner.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("新到的祁门红茶，汤色红亮，欢迎品尝。", TopicMainActivityTest.text(row, R.id.content_text));
		// Reprinting from the collection creates a copy of story 8101 owned by ME.
		row.findViewById(R.id.foucus_RL).performClick();
		shop.idle();
		assertEquals(FindSession.ME, shop.store().table("story").find("reprint_of", "8101").getString("owner_id"));
	}

	@Test
	public void aReplyInTheCollectionIsStored() {
		FindSession.login(shop);
		GoodsStoryCollActivity c = FindSession.open(shop, GoodsStoryCollActivity.class, new Intent().putExtra("product_id", "9301"));
		ListView list = c.findViewById(R.id.lv_fragment_story);
		// The same reply flow as on page 1, here with story 8101 at position 1 of the collection
		// list.
		ListView replies = list.getAdapter().getView(1, null, list).findViewById(R.id.reply_list); // story 8101
		TextView comment = replies.getAdapter().getView(0, null, replies).findViewById(R.id.textview);
		Spanned text = (Spanned) comment.getText();
		text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(comment);
		PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) input.getContentView().findViewById(R.id.reply_ET)).setText("确实好喝");
		input.getContentView().findViewById(R.id.send_msg).performClick();
		shop.idle();
		JSONObject reply = shop.store().table("story_comment").find("comment", "确实好喝");
		assertEquals("8101", reply.getString("story_id"));
		assertEquals("8003", reply.getString("comment_at_user_id"));
	}
}
