/*
 * Exercises the story tag picker through Robolectric against the shop server that ShopServerRule
 * provides. Each test logs in through FindSession, opens the activity, then drives it by clicking
 * views and pressing the confirm button of the latest dialog. Before the store tables or the
 * activity result are checked, shop.idle() is called so pending server round trips finish. The
 * tests pin the three-tag limit, the nine-character name limit, a tag tapped twice counting once,
 * and clearing the owner's tag history; newTag is the shared step that opens the add dialog, types
 * a name and confirms.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A story's tags: hot and recent ones, a new one, at most three, clearing my history. */
@RunWith(RobolectricTestRunner.class)
public class AddStoryTagActivityTest {

	/**
	 * JUnit builds a new test object for each test method, so every test gets a new rule instance.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void picksAHotTagAndANewOneAndHandsThemBack() {
		FindSession.login(shop);
		AddStoryTagActivity tags = FindSession.open(shop, AddStoryTagActivity.class, null);
		// Pressing the right-hand text with no tag chosen must raise this alert rather than return
		// a result.
		tags.findViewById(R.id.right_text).performClick();
		assertEquals("未添加标签", FindSession.alert());

		ViewGroup hot = tags.findViewById(R.id.hot_FL);
		assertEquals("红茶", ((TextView) hot.getChildAt(0)).getText().toString());
		hot.getChildAt(0).performClick();
		// Ten characters, one more than the alert allows.
		newTag(tags, "一二三四五六七八九十");
		assertEquals("标签最长9个字", FindSession.alert());
		newTag(tags, "下午茶");
		// Lets the add request reach the server before the story_tag table is read.
		shop.idle();
		assertEquals("下午茶", shop.store().table("story_tag").find("tag_name", "下午茶").getString("tag_name"));

		tags.findViewById(R.id.right_text).performClick();
		// The result carries code 3 and a temTagMap extra mapping tag name to id; the hot tag 红茶
		// maps to its seeded id "8201", while the new tag is only checked as a key.
		assertEquals(3, shadowOf(tags).getResultCode());
		Map<?, ?> chosen = (Map<?, ?>) shadowOf(tags).getResultIntent().getSerializableExtra("temTagMap");
		assertEquals("8201", chosen.get("红茶"));
		assertTrue(chosen.containsKey("下午茶"));
	}

	@Test
	public void aFourthTagIsRefusedAndHistoryCanBeCleared() {
		String token = FindSession.login(shop);
		// Four tags are added straight through storytagadd, so the history holds one more than the
		// three-tag limit.
		for (String t : new String[] {"甲", "乙", "丙", "丁"}) {
			shop.call("storytagadd", "token", token, "merchant_id", "100", "data", t);
		}
		AddStoryTagActivity tags = FindSession.open(shop, AddStoryTagActivity.class, null);
		ViewGroup history = tags.findViewById(R.id.his_FL);
		assertEquals(4, history.getChildCount());
		// The first three clicks fill the places and the fourth must be refused with the alert.
		for (int i = 0; i < 4; i++) {
			history.getChildAt(i).performClick();
		}
		assertEquals("最多添加三个标签", FindSession.alert());

		tags.findViewById(R.id.clear_tag).performClick();
		shop.idle();
		// Both the history view and the owner's story_tag_history rows must be empty after
		// clearing.
		assertEquals(0, history.getChildCount());
		assertEquals(0, shop.store().table("story_tag_history").where("owner_id", FindSession.ME).size());
	}

	@Test
	public void aTagTappedTwiceTakesOneOfTheThreePlaces() {
		FindSession.login(shop);
		AddStoryTagActivity tags = FindSession.open(shop, AddStoryTagActivity.class, null);
		ViewGroup hot = tags.findViewById(R.id.hot_FL);
		hot.getChildAt(0).performClick();
		// A second tap on the same tag must not take a second place: taps on hot tags 0, 0, 1 and
		// 2 give a map of exactly 3.
		hot.getChildAt(0).performClick();
		hot.getChildAt(1).performClick();
		hot.getChildAt(2).performClick();
		tags.findViewById(R.id.right_text).performClick();
		Map<?, ?> chosen = (Map<?, ?>) shadowOf(tags).getResultIntent().getSerializableExtra("temTagMap");
		assertEquals(3, chosen.size());
	}

	/**
	 * Reads ShadowDialog.getLatestDialog, so the edit text it fills belongs to the dialog that the
	 * tag_add click has just opened.
	 */
	private void newTag(AddStoryTagActivity tags, String name) {
		tags.findViewById(R.id.tag_add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_edit_text)).setText(name);
		FindSession.confirm();
	}

	@Test
	public void aNewTagPastThreeIsNotMadeOnTheServer() {
		FindSession.login(shop);
		AddStoryTagActivity tags = FindSession.open(shop, AddStoryTagActivity.class, null);
		ViewGroup hot = tags.findViewById(R.id.hot_FL);
		for (int i = 0; i < 3; i++) {
			hot.getChildAt(i).performClick();
		}
		// The image_add button is used here, after three hot tags already fill every place.
		tags.findViewById(R.id.image_add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_edit_text)).setText("下午茶");
		FindSession.confirm();
		shop.idle();
		assertEquals("最多添加三个标签", FindSession.alert());
		// The new tag must not exist on the server, so the limit is checked before any create
		// request is sent.
		assertNull(shop.store().table("story_tag").find("tag_name", "下午茶"));
	}
}
