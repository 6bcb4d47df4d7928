/*
 * Tests that a marketing tip stored on the server is loaded by MarketingListDao and then posted by
 * Yst_TimeService as a notification. Tapping that notification opens ActivityTips with the tip's
 * text and position. The service is started by hand and time is moved on by idling the main
 * looper, so the test controls when the tip falls due.
 */
package com.torvero.yst.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.testing.Yst;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import shopserver.ShopServer;

/** Marketing tips from the server: kept by MarketingListDao, shown by the timer service as a notification that opens ActivityTips. */
@RunWith(RobolectricTestRunner.class)
public class Yst_TimeServiceTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Yst.reset(context);
	}

	@After
	public void tearDown() {
		Yst.reset(context);
	}

	@Test
	public void tipsAreShownOnceTheirTimeHasPassed() {
		Yst.start(context, "key-5");
		shop.store().table("yst_marketing").insert(ShopServer.obj("comId", "key-5",
				"tips", ShopServer.obj("time", "30", "text", "Spring sale", "img", "", "position", "http://shop.example/sale")));
		final boolean[] loaded = new boolean[1];
		new MarketingListDao(context).loadData(new Yst_BaseDao.IDaoCallback() {
			public void exec(boolean success, Object result) {
				loaded[0] = success;
			}
		});
		Yst.waitFor(() -> loaded[0]);

		Robolectric.buildService(Yst_TimeService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the SDK's tips base id plus 2; the test reads that slot and later
		// cancels it.
		int id = YoukeApi.tips_notiId + 2;
		// Eleven seconds of looper time are enough for the service's timer to post the first tip.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Notification n = shadowOf(nm).getNotification(id);
		// getSavedIntent recovers the intent inside the PendingIntent, so its extras can be
		// checked without firing it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityTips.class.getName(), open.getComponent().getClassName());
		assertEquals("Spring sale", open.getStringExtra("msg"));
		assertEquals("http://shop.example/sale", open.getStringExtra("pos"));

		// Shown again only after another 30 s.
		nm.cancel(id);
		// Eleven more seconds stay below the 30 s interval, so the cancelled slot must still be
		// empty.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(shadowOf(nm).getNotification(id));
	}
}
