/*
 * Drives AddStoryActivity through FindSession's helpers against ShopServerRule's server, with
 * photo files kept in a TemporaryFolder. Pickers are not run as screens. Each test takes the
 * intent the activity started, feeds a result back with receiveResult, taps right_RL to post and
 * idles. It then reads the story row from the server's story table. Draft checks close the screen
 * with left_RL and open a new instance.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.RongYunMemberActivity;
import com.welvonor.eopen.view.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Posting a story: text, a photo, a tag, a place and the private switch; the checks; the draft. */
@RunWith(RobolectricTestRunner.class)
public class AddStoryActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();
	/**
	 * TemporaryFolder makes and deletes the photo directory around each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void postsAPrivateStoryWithPhotoTagAndPlace() throws Exception {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		File photo = dir.newFile("tea.png");
		// Only a file path with some content is needed, because the test checks the story's pic
		// count, not the image itself.
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		ArrayList<String> photos = new ArrayList<>();
		photos.add(photo.getPath());
		GridView imgs = add.findViewById(R.id.my_imgs_GV);
		// The add tile at grid position 0 opens PhotoSelectorActivity with a limit of 9 while no
		// photo is chosen.
		imgs.getAdapter().getView(0, null, imgs).findViewById(R.id.add_IB).performClick();
		Intent pick = FindSession.started(add, com.welvonor.eopen.PhotoSelectorActivity.class);
		assertEquals(9, pick.getIntExtra("limit", 0));
		// The picker's result is a list of file paths under "photos".
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		HashMap<String, String> tags = new HashMap<>();
		tags.put("红茶", "8201");
		add.findViewById(R.id.addTag_RL).performClick();
		// Tags come back as a map from tag name to tag id under temTagMap.
		shadowOf(add).receiveResult(FindSession.started(add, AddStoryTagActivity.class), Activity.RESULT_OK, new Intent().putExtra("temTagMap", tags));
		add.findViewById(R.id.local_RL).performClick();
		// This picker's result is fed with result code 1, not RESULT_OK. The place comes back
		// under "name".
		shadowOf(add).receiveResult(FindSession.started(add, AddNewLocaltionActivity.class), 1,
				new Intent().putExtra("name", "黄浦区人民大道·人民广场"));
		((SwitchButton) add.findViewById(R.id.sb_isPrivate)).setChecked(true);
		((EditText) add.findViewById(R.id.message)).setText("午后一杯红茶");
		add.findViewById(R.id.right_RL).performClick();
		shop.idle();

		JSONObject story = shop.store().table("story").find("message", "午后一杯红茶");
		assertEquals(FindSession.ME, story.getString("owner_id"));
		assertEquals("黄浦区人民大道·人民广场", story.getString("location"));
		assertEquals("红茶", story.getJSONArray("tag").getJSONObject(0).getString("tag_name"));
		assertEquals(1, story.getJSONArray("pic").size());
		// The private switch is stored as is_private "1".
		assertEquals("1", story.getString("is_private"));
		FindSession.confirm();
		// The post ends with a confirm alert. After confirming, the activity's result code is 201.
		assertEquals(201, shadowOf(add).getResultCode());
	}

	@Test
	public void twoPickedPartnersAreNamedAndPostedWithTheStory() {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		add.findViewById(R.id.add_person_RL).performClick();
		Intent at = FindSession.started(add, RongYunMemberActivity.class);
		RongYunMemberActivity pick = FindSession.open(shop, RongYunMemberActivity.class, at);
		ListView list = pick.findViewById(R.id.listview);
		list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick(); // 0 is the search header
		list.getAdapter().getView(2, null, list).findViewById(R.id.item).performClick();
		pick.findViewById(R.id.add_LL).performClick();
		// The member picker's own result code and intent are forwarded, just as the system would
		// return them.
		shadowOf(add).receiveResult(at, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// Both chosen partners are named in the at_name line, each with a leading @.
		assertEquals("@李强 @王芳", ((TextView) add.findViewById(R.id.at_name)).getText().toString());
		((EditText) add.findViewById(R.id.message)).setText("和伙伴们一起喝茶");
		add.findViewById(R.id.right_RL).performClick();
		shop.idle();
		// The partners' user ids reach the story row as at_user_ids, in the order this assertion
		// lists.
		assertEquals(Arrays.asList("20002", "20001"),
				shop.store().table("story").find("message", "和伙伴们一起喝茶").getJSONArray("at_user_ids"));
	}

	@Test
	public void tooLongATextIsRefused() {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		StringBuilder text = new StringBuilder();
		// 2001 characters are typed. The toast appears, and the table holds no story for ME, which
		// shows the post was stopped before the server stored anything.
		for (int i = 0; i < 2001; i++) {
			text.append('字');
		}
		((EditText) add.findViewById(R.id.message)).setText(text);
		add.findViewById(R.id.right_RL).performClick();
		shop.idle();
		assertEquals("字数已超出限制", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shop.store().table("story").where("owner_id", FindSession.ME).size());
	}

	@Test
	public void unsentTextIsKeptAsADraft() {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		((EditText) add.findViewById(R.id.message)).setText("还没写完");
		// Leaving with left_RL finishes the screen yet keeps the text, and a fresh instance shows
		// it again.
		add.findViewById(R.id.left_RL).performClick();
		assertTrue(add.isFinishing());
		AddStoryActivity again = FindSession.open(shop, AddStoryActivity.class, new Intent());
		assertEquals("还没写完", ((TextView) again.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aTagDeletedBeforePostingIsNotPosted() {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		HashMap<String, String> tags = new HashMap<>();
		tags.put("红茶", "8201");
		tags.put("上新", "8202");
		add.findViewById(R.id.addTag_RL).performClick();
		shadowOf(add).receiveResult(FindSession.started(add, AddStoryTagActivity.class), Activity.RESULT_OK, new Intent().putExtra("temTagMap", tags));
		ViewGroup chips = add.findViewById(R.id.tagView);
		// Tag chips show the name plus "  ×", and that suffix is stripped. HashMap order is not
		// fixed, so the name kept is read from chip 1 before chip 0 is removed, rather than
		// assumed.
		String kept = ((TextView) chips.getChildAt(1)).getText().toString().replace("  ×", "");
		chips.getChildAt(0).performClick(); // a chip is deleted by a tap
		((EditText) add.findViewById(R.id.message)).setText("只留一个标签");
		add.findViewById(R.id.right_RL).performClick();
		shop.idle();
		JSONArray posted = shop.store().table("story").find("message", "只留一个标签").getJSONArray("tag");
		assertEquals(1, posted.size());
		assertEquals(kept, posted.getJSONObject(0).getString("tag_name"));
	}

	@Test
	public void leavingTheGoodsPickerKeepsTheAddTile() {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		GridView goods = add.findViewById(R.id.my_goods_GV);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.add_IB).performClick();
		Intent pick = FindSession.started(add, SelectGoodsActivity.class);
		// Result code 4 with one picked good puts that good at position 0 and the add tile at
		// position 1.
		shadowOf(add).receiveResult(pick, 4, FindSession.picked("9301"));
		goods.getAdapter().getView(1, null, goods).findViewById(R.id.add_IB).performClick();
		// Cancelling with no data must change nothing. The grid keeps 2 entries, and position 1
		// stays the null item that stands for the add tile.
		shadowOf(add).receiveResult(FindSession.started(add, SelectGoodsActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(2, goods.getAdapter().getCount());
		assertNull(goods.getAdapter().getItem(1));
	}

	@Test
	public void aPostedTextIsNotOfferedAgainAsADraft() {
		FindSession.login(shop);
		AddStoryActivity add = FindSession.open(shop, AddStoryActivity.class, new Intent());
		((EditText) add.findViewById(R.id.message)).setText("写好了再发");
		add.findViewById(R.id.left_RL).performClick();
		AddStoryActivity again = FindSession.open(shop, AddStoryActivity.class, new Intent());
		// The restored draft is posted without retyping and stored once. After the confirm, a new
		// screen opens with empty text, so a successful post drops the draft.
		again.findViewById(R.id.right_RL).performClick();
		shop.idle();
		assertEquals(1, shop.store().table("story").where("message", "写好了再发").size());
		FindSession.confirm();
		AddStoryActivity next = FindSession.open(shop, AddStoryActivity.class, new Intent());
		assertEquals("", ((TextView) next.findViewById(R.id.message)).getText().toString());
	}
}
