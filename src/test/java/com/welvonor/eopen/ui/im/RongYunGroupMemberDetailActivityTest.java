/*
 * Tests a member's profile screen. It loads the user named by the user_id extra from the server,
 * shows name and phone, and starts a private chat or that user's home page. For an unknown user it
 * shows an alert, and the chat button then starts nothing.
 */
package com.welvonor.eopen.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.mine.HomePageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's profile: name and contact from the server, a private chat with them, their home page. */
@RunWith(RobolectricTestRunner.class)
public class RongYunGroupMemberDetailActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theProfileOpensAPrivateChatAndTheHomePage() {
		ImSession.login(shop);
		// The title extra and the server both give 李强; the screen asks the server for user 20002
		// on start, hence the idle before reading the views.
		RongYunGroupMemberDetailActivity detail = Robolectric.buildActivity(RongYunGroupMemberDetailActivity.class,
				new Intent().putExtra("user_id", "20002").putExtra("title", "李强")).setup().get();
		shop.idle();
		assertEquals("李强", ((TextView) detail.findViewById(R.id.tv_member_name)).getText().toString());
		// The label and the phone number 13900000002 come from the server's record for user 20002.
		assertEquals("手机:", ((TextView) detail.findViewById(R.id.tv_member_contact)).getText().toString());
		assertEquals("13900000002", ((TextView) detail.findViewById(R.id.tv_member_num)).getText().toString());

		detail.findViewById(R.id.bt_sendmessage).performClick();
		// The private chat opens through a URI with path /conversation/private and the member's id
		// as targetId.
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals("/conversation/private", chat.getData().getPath());
		assertEquals("20002", chat.getData().getQueryParameter("targetId"));

		detail.findViewById(R.id.bt_homepage).performClick();
		// The home page gets the member's user_id and isOther set to true.
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("20002", home.getStringExtra("user_id"));
		assertTrue(home.getBooleanExtra("isOther", false));
	}

	@Test
	public void noChatStartsBeforeTheProfileHasLoaded() {
		ImSession.login(shop);
		// User 99999 is not on the server, so loading the profile fails with 用户不存在.
		RongYunGroupMemberDetailActivity detail = Robolectric.buildActivity(RongYunGroupMemberDetailActivity.class,
				new Intent().putExtra("user_id", "99999")).setup().get();
		shop.idle();

		assertEquals("用户不存在", ImSession.alert());
		// With no profile loaded, the chat button must start no activity, so the next started
		// intent is null.
		detail.findViewById(R.id.bt_sendmessage).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
