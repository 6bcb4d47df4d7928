/*
 * A Robolectric test covers the WeChat QR-card screen. It marks external storage as mounted, loads
 * the cards, and taps share. It then reads the first share record to check the platform, the
 * title, and the saved picture file.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.sharesdk.framework.ShareSDK;

/** The suppliers' WeChat QR cards: the shown card is saved as a picture and shared to a WeChat friend. */
@RunWith(RobolectricTestRunner.class)
public class WeChatActivityTest {

	/**
	 * Each test instance gets its own ShopServerRule instance from JUnit.
	 */
	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theShownCardIsSavedAndSentToAWeChatFriend() {
		ImSession.login(shop);
		// Storage is marked as mounted before the activity is built, so the card picture can be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WeChatActivity cards = Robolectric.buildActivity(WeChatActivity.class).setup().get();
		shop.idle();

		cards.findViewById(R.id.ll_wxshare).performClick();

		ShareSDK.ShareRecord share = ShareSDK.getShareRecords().get(0);
		assertEquals("Wechat", share.platform);
		assertEquals("绿源茶业", share.params.getTitle());
		String picture = share.params.getImagePath();
		// The picture path is also the failure message. The file must end in "dk.jpg" and hold
		// data, not just be named.
		assertTrue(picture, picture.endsWith("dk.jpg") && new File(picture).length() > 0);
	}
}
