/*
 * Checks the list of followed shops and toggling the follow state on a row. The test resets the
 * follow table so owner ME follows only user 8001, opens the activity, and checks the single row's
 * shop name and state text. It then clicks the state twice, idling after each click, and counts
 * the matching follow rows with followsOf8001.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** The people I follow (UserMainActivity's 关注): the list, unfollow and follow again. */
@RunWith(RobolectricTestRunner.class)
public class FouceItemActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void listsWhomIFollowAndTogglesTheFollow() {
		FindSession.login(shop);
		// Clearing ME's rows first makes the adapter count exactly 1, whatever follows the seed
		// held.
		shop.store().table("follow").removeIf(f -> FindSession.ME.equals(f.getString("owner_id")));
		shop.store().table("follow").insert(ShopServer.obj("owner_id", FindSession.ME, "follow_user_id", "8001", "time", ShopServer.now()));
		FouceItemActivity follows = FindSession.open(shop, FouceItemActivity.class, null);
		ListView list = follows.findViewById(R.id.id_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("茶香小铺", ((TextView) row.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("已关注", ((TextView) row.findViewById(R.id.fouse_state)).getText().toString());

		row.findViewById(R.id.fouse_state).performClick();
		shop.idle();
		assertEquals(0, followsOf8001());
		// A new row view is taken from the adapter for the second click, so it is built from the
		// adapter's current state for position 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.fouse_state).performClick();
		shop.idle();
		assertEquals(1, followsOf8001());
	}

	/**
	 * Counts follow rows with owner ME and followed user 8001: 0 after the unfollow, 1 after
	 * following again.
	 */
	private int followsOf8001() {
		return shop.store().table("follow").filter(f -> FindSession.ME.equals(f.getString("owner_id"))
				&& "8001".equals(f.getString("follow_user_id"))).size();
	}
}
