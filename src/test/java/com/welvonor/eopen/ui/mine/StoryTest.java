/*
 * Robolectric tests for the logged-in merchant's stories and the comments on them, and for the
 * fans list. Stories and comments are inserted directly into the shop server's store tables, and
 * then the search, comment and fans screens are driven. Each action that makes a request is
 * followed by shop.idle() before the store or list is checked. Several tests take the server
 * offline for one request, to show that a failed load, refresh or delete leaves the list usable.
 * Others send a second action before the first reply arrives. Custom touch sequences are used
 * where a plain click would not exercise the gesture.
 */
package com.welvonor.eopen.ui.mine;

import static com.welvonor.eopen.ui.mine.Mine.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.TopicDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** My stories from the home page: search, like, delete, comments; and my fans. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** A story of mine as the story screens post it. */
	private String story(String message, JSONArray pics) {
		// Inserts the row into the story table with owner 102 and merchant 100, the logged-in
		// merchant, and returns the id the store assigns. Message and pictures vary per call; all
		// other fields are fixed.
		return shop.store().table("story").insert(JSONObject.parseObject("{\"owner_id\":\"102\",\"merchant_id\":\"100\","
				+ "\"location\":\"上海市\",\"tag\":[],\"product_ids\":[],\"is_private\":\"0\",\"reprint_owner_id\":\"0\","
				+ "\"add_time\":\"2024-03-02 10:00:00\"}").fluentPut("message", message).fluentPut("pic", pics)).getString("id");
	}

	/**
	 * Types the keyword, presses search and waits for the reply, so the returned screen already
	 * shows its results.
	 */
	private HomePageSearchActivity search(String text) {
		HomePageSearchActivity s = open(shop, HomePageSearchActivity.class);
		type(s, R.id.homepage_ET, text);
		click(s, R.id.search_TV);
		shop.idle();
		return s;
	}

	@Test
	public void searchesMyStoriesAndOpensOne() {
		login(shop);
		story("今天到了一批高山红茶", new JSONArray());
		// A story with exactly one picture shows it in iv_oneimage, which the test taps later to
		// open the preview.
		JSONArray pics = JSONArray.parseArray("[{\"id\":\"1\",\"img\":\"http://127.0.0.1/p.png\",\"img_thumb\":\"http://127.0.0.1/p.png\"}]");
		String id = story("绿茶上新", pics);
		HomePageSearchActivity s = open(shop, HomePageSearchActivity.class);
		click(s, R.id.search_TV);
		assertEquals("输入为空", alert());
		s = search("绿茶");
		assertEquals(1, rows(s, R.id.story_search_list));
		View row = row(s, R.id.story_search_list, 0);
		row.findViewById(R.id.item).performClick();
		assertEquals(id, started(s, TopicDetailActivity.class).getStringExtra("story_id"));
		row.findViewById(R.id.iv_oneimage).performClick();
		started(s, PhotoPreviewActivity.class);
	}

	@Test
	public void likesUnlikesAndDeletesAStory() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		HomePageSearchActivity s = search("绿茶");
		// Tapping the like area once adds a favorite row, and tapping it again removes it. The row
		// is looked up again each time because the list may rebuild its views.
		row(s, R.id.story_search_list, 0).findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		assertEquals(1, shop.store().table("story_favorite").where("story_id", id).size());
		row(s, R.id.story_search_list, 0).findViewById(R.id.favuor_LL).performClick();
		shop.idle();
		assertEquals(0, shop.store().table("story_favorite").where("story_id", id).size());
		row(s, R.id.story_search_list, 0).findViewById(R.id.delete_LL).performClick();
		shop.idle();
		assertNull(shop.store().table("story").get(id));
	}

	@Test
	public void repliesToAComment() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		comment(id, "512", "看着不错");
		HpCommentListActivity c = open(shop, HpCommentListActivity.class, new Intent().putExtra("story_id", id));
		assertEquals(1, rows(c, R.id.comment_listview));
		row(c, R.id.comment_listview, 0).findViewById(R.id.items).performClick();
		PopupWindow input = shadowOf(c.getApplication()).getLatestPopupWindow();
		((EditText) input.getContentView().findViewById(R.id.reply_ET)).setText("谢谢支持");
		input.getContentView().findViewById(R.id.send_msg).performClick();
		shop.idle();
		// The story now has 2 comments, the seeded one and the reply; the reply is the only one
		// written by user 102.
		assertEquals(2, shop.store().table("story_comment").where("story_id", id).size());
		assertEquals("谢谢支持", shop.store().table("story_comment").find("user_id", "102").getString("comment"));
	}

	@Test
	public void copiesAndDeletesMyOwnComment() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		String mine = comment(id, "102", "欢迎来店里品尝");
		HpCommentListActivity c = open(shop, HpCommentListActivity.class, new Intent().putExtra("story_id", id));
		row(c, R.id.comment_listview, 0).findViewById(R.id.items).performLongClick();
		// A long press on my own comment opens a menu dialog; its copy item puts the comment text
		// on the system clipboard.
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_tv).performClick();
		ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("欢迎来店里品尝", clip.getPrimaryClip().getItemAt(0).getText().toString());
		row(c, R.id.comment_listview, 0).findViewById(R.id.items).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tv).performClick();
		shop.idle();
		assertNull(shop.store().table("story_comment").get(mine));
		assertEquals(0, rows(c, R.id.comment_listview));
	}

	@Test
	public void aNewSearchWhileMoreStoriesLoadShowsOnlyItsFirstPage() {
		login(shop);
		// The 25 stories fill a first page of 20 and leave 5 for the second page.
		for (int i = 1; i <= 25; i++) {
			story("新茶第" + i + "批", new JSONArray());
		}
		HomePageSearchActivity s = search("新茶");
		assertEquals(20, rows(s, R.id.story_search_list));
		s.onLoadMore();
		click(s, R.id.search_TV);
		shop.idle();
		// onLoadMore starts the second page, and a new search is sent before that reply arrives.
		// After idling, the list holds the new search's first 20 rows, with the 25th story
		// inserted at row 0, so the late page is not appended.
		assertEquals(20, rows(s, R.id.story_search_list));
		assertEquals("新茶第25批", text(row(s, R.id.story_search_list, 0), R.id.content_text));
	}

	@Test
	public void twoStoriesDeletedQuicklyAreBothRemoved() {
		login(shop);
		String older = story("绿茶上新", new JSONArray());
		String newer = story("绿茶到货", new JSONArray());
		HomePageSearchActivity s = search("绿茶");
		View first = row(s, R.id.story_search_list, 0);
		View second = row(s, R.id.story_search_list, 1);
		// Both deletes are sent before the server replies, so both requests are pending at once;
		// both rows must still leave the list and the store.
		first.findViewById(R.id.delete_LL).performClick();
		second.findViewById(R.id.delete_LL).performClick();
		shop.idle();
		assertEquals(0, rows(s, R.id.story_search_list));
		assertNull(shop.store().table("story").get(older));
		assertNull(shop.store().table("story").get(newer));
	}

	/** Pulls the list down far enough to refresh and waits out the screen's delay and the reply. */
	private void pullDown(View swipe) {
		// The pointer moves 8 times by 40 px, from y 50 to y 370, for a 320 px pull. That is
		// intended to be far enough to start a refresh.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 8; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 40, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 100, 370, 0));
		// Three seconds of main-looper time cover the screen's delay before it requests the
		// refresh and the reply that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void aSearchRefreshThatFailedOfflineCanBePulledAgain() {
		login(shop);
		story("绿茶上新", new JSONArray());
		HomePageSearchActivity s = search("绿茶");
		shop.offline();
		pullDown(s.findViewById(R.id.swipe_ly));
		shop.online();
		story("绿茶到货", new JSONArray());
		// The first pull failed while offline; a second pull must still start a refresh and pick
		// up the new story, giving 2 rows.
		pullDown(s.findViewById(R.id.swipe_ly));
		assertEquals(2, rows(s, R.id.story_search_list));
	}

	/** A top-level comment of the user on the story: 512 is 王小明, 102 the logged-in merchant. */
	private String comment(String story, String user, String text) {
		// Inserts a comment with type "0" and an empty comment_id and comment_at_user_id, which
		// makes it a top-level comment, and returns its new id.
		return shop.store().table("story_comment").insert(JSONObject.parseObject("{\"type\":\"0\","
				+ "\"comment_id\":\"\",\"comment_at_user_id\":\"\",\"add_time\":\"2024-03-02 11:00:00\"}")
				.fluentPut("story_id", story).fluentPut("user_id", user).fluentPut("comment", text)).getString("id");
	}

	@Test
	public void aReplyAnswersTheTappedCommentAndItsAuthor() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		String theirs = comment(id, "512", "看着不错");
		HpCommentListActivity c = open(shop, HpCommentListActivity.class, new Intent().putExtra("story_id", id));
		row(c, R.id.comment_listview, 0).findViewById(R.id.items).performClick();
		PopupWindow input = shadowOf(c.getApplication()).getLatestPopupWindow();
		EditText reply = (EditText) input.getContentView().findViewById(R.id.reply_ET);
		assertEquals("回复王小明", reply.getHint().toString());
		reply.setText("谢谢支持");
		input.getContentView().findViewById(R.id.send_msg).performClick();
		shop.idle();
		JSONObject sent = shop.store().table("story_comment").find("user_id", "102");
		// The reply points at the tapped comment through comment_id and at that comment's author,
		// user 512, through comment_at_user_id.
		assertEquals(theirs, sent.getString("comment_id"));
		assertEquals("512", sent.getString("comment_at_user_id"));
	}

	@Test
	public void moreCommentsLoadAfterANetworkError() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		for (int i = 1; i <= 25; i++) {
			comment(id, "512", "第" + i + "条");
		}
		HpCommentListActivity c = open(shop, HpCommentListActivity.class, new Intent().putExtra("story_id", id));
		// Of 25 comments, the first page lists 20. The offline load fails, and the next load must
		// fetch the same page, bringing the count to 25 rather than skipping 5.
		assertEquals(20, rows(c, R.id.comment_listview));
		shop.offline();
		c.onLoadMore();
		shop.idle();
		shop.online();
		c.onLoadMore();
		shop.idle();
		assertEquals(25, rows(c, R.id.comment_listview));
	}

	@Test
	public void myCommentStaysListedWhenItsDeleteFails() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		String mine = comment(id, "102", "欢迎来店里品尝");
		HpCommentListActivity c = open(shop, HpCommentListActivity.class, new Intent().putExtra("story_id", id));
		// The delete request fails offline, so the comment must stay both in the list and in the
		// store.
		shop.offline();
		row(c, R.id.comment_listview, 0).findViewById(R.id.items).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tv).performClick();
		shop.idle();
		shop.online();
		assertEquals(1, rows(c, R.id.comment_listview));
		assertNotNull(shop.store().table("story_comment").get(mine));
	}

	@Test
	public void holdingMyCommentOpensItsMenuWithoutTheReplyBox() {
		login(shop);
		String id = story("绿茶上新", new JSONArray());
		comment(id, "102", "欢迎来店里品尝");
		HpCommentListActivity c = open(shop, HpCommentListActivity.class, new Intent().putExtra("story_id", id));
		ListView list = (ListView) c.findViewById(R.id.comment_listview);
		// The list is measured and laid out at 320 by 400 so that getChildAt returns a real row
		// and touch events have bounds to hit.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		View item = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.items);
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding the press for one second of looper time is longer than the long-press timeout,
		// so a long press fires before ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.del_tv));
		// The ACTION_UP that ends the long press must not also count as a tap, so no reply popup
		// window may open.
		assertNull(shadowOf(c.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void myFansAreFollowedBackAndOpened() {
		login(shop);
		FansItemActivity f = open(shop, FansItemActivity.class);
		assertEquals(2, rows(f, R.id.id_listview));
		View wang = row(f, R.id.id_listview, 1);
		// Row 1 is user 512, whom the merchant does not follow yet, so the button reads "+关注"; row
		// 0 is user 522, who is already followed.
		assertEquals("+关注", ((CheckBox) wang.findViewById(R.id.fouse_state)).getText().toString());
		wang.findViewById(R.id.fouse_state).performClick();
		shop.idle();
		assertEquals(1, shop.store().table("follow").filter(x -> "102".equals(x.getString("owner_id"))
				&& "512".equals(x.getString("follow_user_id"))).size());
		row(f, R.id.id_listview, 0).findViewById(R.id.fouse_state).performClick();
		shop.idle();
		// Tapping the button on row 0 unfollows user 522, so no follow row from 102 to 522
		// remains.
		assertTrue(shop.store().table("follow").filter(x -> "102".equals(x.getString("owner_id"))
				&& "522".equals(x.getString("follow_user_id"))).isEmpty());
		row(f, R.id.id_listview, 0).findViewById(R.id.item).performClick();
		Intent home = started(f, HomePageActivity.class);
		// Tapping a fan opens that user's home page, with isOther set to true so that it is shown
		// as someone else's page.
		assertEquals("522", home.getStringExtra("user_id"));
		assertTrue(home.getBooleanExtra("isOther", false));
	}
}
