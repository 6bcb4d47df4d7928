/*
 * Tests the group name editor on its own, with no server: it is built from intents alone, and its
 * result code and intent are read through Robolectric's activity shadow.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welvonor.eopen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group name editor hands the new name back to the group screens; a name over 20 characters is refused. */
@RunWith(RobolectricTestRunner.class)
public class RongYunGroupChatUpdateActivityTest {

	@Test
	public void theEditedNameGoesBackToTheGroupScreen() {
		// The groupchatname extra pre-fills the edit box.
		RongYunGroupChatUpdateActivity edit = Robolectric.buildActivity(RongYunGroupChatUpdateActivity.class,
				new Intent().putExtra("groupchatname", "茶友群")).setup().get();
		EditText name = edit.findViewById(R.id.repair_ET);
		assertEquals("茶友群", name.getText().toString());

		name.setText("茶友二群");
		edit.findViewById(R.id.right_RL).performClick();

		// Code 60 is the result the group create and detail screens are fed for a rename in their
		// own tests.
		assertEquals(60, shadowOf(edit).getResultCode());
		assertEquals("茶友二群", shadowOf(edit).getResultIntent().getStringExtra("getGroupchatname"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aNameOfMoreThanTwentyCharactersIsRefused() {
		// Built without extras, so the edit box starts empty.
		RongYunGroupChatUpdateActivity edit = Robolectric.buildActivity(RongYunGroupChatUpdateActivity.class).setup().get();

		((EditText) edit.findViewById(R.id.repair_ET)).setText("一二三四五六七八九十一二三四五六七八九十一");
		// The typed name has 21 characters, one past the limit. The editor shows the alert and
		// stays open, returning nothing.
		edit.findViewById(R.id.right_RL).performClick();

		assertEquals("群名不能超过20个字", ImSession.alert());
		assertFalse(edit.isFinishing());
	}
}
