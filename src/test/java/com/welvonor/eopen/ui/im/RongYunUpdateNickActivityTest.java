/*
 * Exercises the screen that edits my nickname in a group. It is started with the group_id extra
 * and, in one test, an existing nick_name. Saving is triggered from right_RL, and the result is
 * read back through the get_group_info call on the shop server. isFinishing tells whether the
 * screen closed after saving.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My nickname in a group: saved on the server; more than 10 characters is refused. */
@RunWith(RobolectricTestRunner.class)
public class RongYunUpdateNickActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theNewNickIsSavedForMeInTheGroup() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		RongYunUpdateNickActivity nick = Robolectric.buildActivity(RongYunUpdateNickActivity.class,
				new Intent().putExtra("group_id", group).putExtra("nick_name", "示例小店")).setup().get();

		((EditText) nick.findViewById(R.id.repair_ET)).setText("小店掌柜");
		nick.findViewById(R.id.right_RL).performClick();
		shop.idle();

		// The saved value is checked on the server side rather than on the screen, so the test
		// shows the change reached the server.
		JSONObject info = (JSONObject) ImSession.data(shop, me, "get_group_info", "group_id", group);
		assertEquals("小店掌柜", info.getString("owner_nick"));
		// The screen is expected to close itself once the save succeeds.
		assertTrue(nick.isFinishing());
	}

	@Test
	public void aNickOfMoreThanTenCharactersIsRefused() {
		JSONObject me = ImSession.login(shop);
		String group = (String) ImSession.data(shop, me, "rygroup", "group_name", "茶友群", "group_id", "");
		RongYunUpdateNickActivity nick = Robolectric.buildActivity(RongYunUpdateNickActivity.class,
				new Intent().putExtra("group_id", group)).setup().get();

		((EditText) nick.findViewById(R.id.repair_ET)).setText("一二三四五六七八九十一");
		nick.findViewById(R.id.right_RL).performClick();
		shop.idle();

		assertEquals("昵称不能超过10个字", ImSession.alert());
		// owner_nick stays empty and the screen stays open, so the refusal blocks the save
		// entirely rather than only showing a message.
		assertEquals("", ((JSONObject) ImSession.data(shop, me, "get_group_info", "group_id", group)).getString("owner_nick"));
		assertFalse(nick.isFinishing());
	}
}
