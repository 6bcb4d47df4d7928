/*
 * Checks the contacts hub after it loads from the rule's shop server. It covers the three counts
 * and the badge for applications still pending. The hub is also expected to send a broadcast whose
 * type extra depends on whether any applications are pending; the tests read it from the last
 * broadcast the application sent.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The contacts hub: how many of each, the new-partner badge (also for the chat tab), and its rows. */
@RunWith(RobolectricTestRunner.class)
public class ContactNewActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theHubCountsContactsAndFlagsPendingApplications() {
		ImSession.login(shop);
		ContactNewActivity hub = Robolectric.buildActivity(ContactNewActivity.class).setup().get();
		shop.idle();

		assertEquals("6", ((TextView) hub.findViewById(R.id.tv_partnernum)).getText().toString());
		assertEquals("2", ((TextView) hub.findViewById(R.id.tv_supplynum)).getText().toString());
		assertEquals("3", ((TextView) hub.findViewById(R.id.tv_wxnum)).getText().toString());
		TextView badge = hub.findViewById(R.id.tv_newpartnernum);
		// With pending applications the badge is visible and shows their number, two.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals("申请成为海岸服饰的合伙人", ((TextView) hub.findViewById(R.id.tv_des)).getText().toString());
		// Only the latest broadcast is read. With pending applications its type is expected to be
		// 68, while 0 would mean the extra was missing.
		List<Intent> sent = shadowOf(hub.getApplication()).getBroadcastIntents();
		assertEquals(68, sent.get(sent.size() - 1).getIntExtra("type", 0));

		// Each row click is checked right away, because getNextStartedActivity returns started
		// intents one at a time in order.
		hub.findViewById(R.id.rl_newpartener).performClick();
		assertEquals(ContactNewPartnerActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.rl_kehu).performClick();
		assertEquals(ContactKeHuActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutPendingApplicationsTheBadgeIsHidden() {
		ImSession.login(shop);
		// Every application whose auto field is "0" is removed before the screen loads, leaving
		// none pending.
		shop.store().table("im_apply").removeIf(a -> "0".equals(a.getString("auto")));
		ContactNewActivity hub = Robolectric.buildActivity(ContactNewActivity.class).setup().get();
		shop.idle();

		assertEquals(View.GONE, hub.findViewById(R.id.tv_newpartnernum).getVisibility());
		List<Intent> sent = shadowOf(hub.getApplication()).getBroadcastIntents();
		// Here the type is expected to be 69, the value for the case with nothing pending.
		assertTrue(sent.get(sent.size() - 1).getIntExtra("type", 0) == 69);
	}
}
