/*
 * Opens the report screen for story 8102 by user 8002, ticks the second of four reasons and
 * commits. The report is stored in story_comment as type "2", with the reason text as its comment
 * and ME as its user. Confirming the alert that follows is the step before the activity is checked
 * for finishing.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reporting another's story with a reason. */
@RunWith(RobolectricTestRunner.class)
public class JubaoTopicActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theTickedReasonIsSentAgainstTheStory() {
		FindSession.login(shop);
		JubaoTopicActivity report = FindSession.open(shop, JubaoTopicActivity.class,
				new Intent().putExtra("story_id", "8102").putExtra("user_id", "8002"));
		ListView reasons = report.findViewById(R.id.listview);
		assertEquals(4, reasons.getAdapter().getCount());
		// The reason at position 1 is the one stored as 色情低俗.
		reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.item).performClick();
		report.findViewById(R.id.commit_text).performClick();
		shop.idle();
		// Looked up by story id, so the report row is the first story_comment row for 8102.
		JSONObject sent = shop.store().table("story_comment").find("story_id", "8102");
		assertEquals("2", sent.getString("type"));
		assertEquals("色情低俗", sent.getString("comment"));
		assertEquals(FindSession.ME, sent.getString("user_id"));
		FindSession.confirm();
		assertTrue(report.isFinishing());
	}
}
