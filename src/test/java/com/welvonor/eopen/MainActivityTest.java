package com.welvonor.eopen;

import static com.welvonor.eopen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.find.TopicMainActivity;
import com.welvonor.eopen.ui.im.ChatMainActivity;
import com.welvonor.eopen.ui.mine.UserMainActivity;
import com.welvonor.eopen.ui.shop.product.AddGoodsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: four tabs, the plus menu, the badges that broadcasts set. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** A kept login of a new merchant: the splash opens the main screen. */
	private MainActivity open() {
		loggedIn(shop, "13911112222", "小李的店");
		MyApp.getInstance().getSharedPreferences("pass", Context.MODE_PRIVATE).edit().putBoolean("isPass", true).commit();
		MainActivity main = next(launch(), MainActivity.class);
		shop.idle();
		return main;
	}

	/** The screen of the current tab (Robolectric's TabHost keeps the tabs' Intents but starts none). */
	private Class<?> shown(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
		try {
			return Class.forName(content.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void theBottomBarSwitchesTheFourTabs() {
		MainActivity main = open();
		click(main, R.id.main_tab_contact);
		assertEquals(ChatMainActivity.class, shown(main));
		click(main, R.id.main_tab_friend);
		assertEquals(TopicMainActivity.class, shown(main));
		click(main, R.id.main_tab_user);
		assertEquals(UserMainActivity.class, shown(main));
		click(main, R.id.main_tab_shop);
		assertEquals(ShopMainActivity.class, shown(main));
		for (String tag : new String[]{"shop", "market", "friend", "user"}) {
			Intent content = shadowOf(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag(tag)).getContentAsIntent();
			start(content);
			shop.idle();
		}
	}

	@Test
	public void thePlusMenuOpensAddingAProduct() {
		MainActivity main = open();
		click(main, R.id.rl_main_plus);
		View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.addGoods_IV).performClick();
		assertEquals(AddGoodsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void broadcastsSetTheBadgesAndTheBar() {
		MainActivity main = open();
		TextView youke = (TextView) main.findViewById(R.id.youke_num);
		main.sendBroadcast(new Intent(MainActivity.ACTION_UPDATEUI).putExtra("newNum", 120));
		shop.idle();
		assertEquals(View.VISIBLE, youke.getVisibility());
		assertEquals("99+", youke.getText().toString());
		main.sendBroadcast(new Intent(MainActivity.ACTION_UPDATEUI).putExtra("newNum", 0));
		shop.idle();
		assertEquals(View.GONE, youke.getVisibility());

		main.sendBroadcast(BroadcastDefine.createIntent(36));
		shop.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.topic_dot).getVisibility());
		main.sendBroadcast(BroadcastDefine.createIntent(40));
		shop.idle();
		assertEquals(View.GONE, main.findViewById(R.id.topic_dot).getVisibility());
		assertEquals(TopicMainActivity.class, shown(main));

		main.sendBroadcast(BroadcastDefine.createIntent(43));
		shop.idle();
		assertEquals(View.GONE, main.findViewById(R.id.console_line_bottom).getVisibility());
		main.sendBroadcast(BroadcastDefine.createIntent(42));
		shop.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.console_line_bottom).getVisibility());
	}
}
