/*
 * Tests the reprint flow. StoryGoodCarryActivity gets a FriendBean parsed from the TopicDetail
 * reply for story 8102, goods are attached through SelectGoodsActivity, and submitting stores a
 * reprint and starts StoryCarryResultActivity, which offers to follow the author. Picker results
 * are fed back with receiveResult, using request code 4 and a mygoodlist extra. The tests cover
 * the no-goods alert, the reprint row's fields, the add tile coming back after a cancelled pick,
 * and a follow that fails while the server is stopped.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Reprinting ("搬用") another's story onto my goods, then following its author. */
@RunWith(RobolectricTestRunner.class)
public class StoryGoodCarryActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void reprintsOntoTheChosenGoodsAndFollowsTheAuthor() {
		String token = FindSession.login(shop);
		// The story is loaded through TopicDetail and parsed into FriendBean, the type passed as
		// the friend extra.
		FriendBean story = JSON.parseObject(shop.call("TopicDetail", "token", token, "merchant_id", "100",
				"story_id", "8102").getString("data"), FriendBean.class);
		StoryGoodCarryActivity carry = FindSession.open(shop, StoryGoodCarryActivity.class, new Intent().putExtra("friend", story));
		// Submitting before any goods are attached must raise this alert.
		carry.findViewById(R.id.right_RL).performClick();
		assertEquals("请先关联商品", FindSession.alert());

		GridView goods = carry.findViewById(R.id.my_goods_GV);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.add_IB).performClick();
		Intent pick = FindSession.started(carry, SelectGoodsActivity.class);
		ShopGoodsBean tea = new ShopGoodsBean();
		tea.setProduct_id("9301");
		ArrayList<ShopGoodsBean> chosen = new ArrayList<>();
		chosen.add(tea);
		Bundle b = new Bundle();
		b.putSerializable("mygoodlist", chosen);
		// The picker's answer is delivered with request code 4 and holds the chosen list under
		// mygoodlist in a Bundle.
		shadowOf(carry).receiveResult(pick, 4, new Intent().putExtras(b));
		carry.findViewById(R.id.right_RL).performClick();
		shop.idle();

		JSONObject copy = shop.store().table("story").find("reprint_of", "8102");
		assertEquals(FindSession.ME, copy.getString("owner_id"));
		assertEquals("8002", copy.getString("reprint_owner_id"));
		// product_ids is stored as a JSON array holding only the chosen id.
		assertEquals("[\"9301\"]", copy.getJSONArray("product_ids").toJSONString());

		Intent result = FindSession.started(carry, StoryCarryResultActivity.class);
		// The default of true means this passes only when fouseState is present and false, since
		// ME does not yet follow 8002.
		assertFalse(result.getBooleanExtra("fouseState", true));
		StoryCarryResultActivity done = FindSession.open(shop, StoryCarryResultActivity.class, result);
		done.findViewById(R.id.fouse_state).performClick();
		shop.idle();
		assertEquals(1, shop.store().table("follow").filter(f -> FindSession.ME.equals(f.getString("owner_id"))
				&& "8002".equals(f.getString("follow_user_id"))).size());
		// After the follow row is stored, the screen alerts with 已关注.
		assertEquals("已关注", FindSession.alert());
	}

	@Test
	public void leavingTheGoodsPickerBringsTheAddTileBack() {
		String token = FindSession.login(shop);
		FriendBean story = JSON.parseObject(shop.call("TopicDetail", "token", token, "merchant_id", "100",
				"story_id", "8102").getString("data"), FriendBean.class);
		StoryGoodCarryActivity carry = FindSession.open(shop, StoryGoodCarryActivity.class, new Intent().putExtra("friend", story));
		GridView goods = carry.findViewById(R.id.my_goods_GV);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.add_IB).performClick();
		shadowOf(carry).receiveResult(FindSession.started(carry, SelectGoodsActivity.class), 4, FindSession.picked("9301"));
		// After one pick, the add tile has moved to position 1.
		goods.getAdapter().getView(1, null, goods).findViewById(R.id.add_IB).performClick();
		shadowOf(carry).receiveResult(FindSession.started(carry, SelectGoodsActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(2, goods.getAdapter().getCount());
		// A cancelled pick with null data leaves 2 entries, and position 1 is still the add tile
		// with a null item.
		assertNull(goods.getAdapter().getItem(1));
	}

	@Test
	public void aFailedFollowLeavesTheFollowBoxToTryAgain() {
		FindSession.login(shop);
		Intent result = new Intent().putExtra("goods_list", new ArrayList<ShopGoodsBean>()).putExtra("fouseState", false)
				.putExtra("follow_user_id", "8002");
		StoryCarryResultActivity done = FindSession.open(shop, StoryCarryResultActivity.class, result);
		// Stopping the server makes the follow request fail.
		shop.server().stop();
		done.findViewById(R.id.fouse_state).performClick();
		shop.idle();
		// After the failure the box stays visible and unchecked, so the follow can be tried again.
		assertEquals(View.VISIBLE, done.findViewById(R.id.fouse_state).getVisibility());
		assertFalse(((CheckBox) done.findViewById(R.id.fouse_state)).isChecked());
	}
}
