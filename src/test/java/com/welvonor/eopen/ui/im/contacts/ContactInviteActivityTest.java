/*
 * Tests the invite flow. The main invite screen loads suppliers and levels from the shop server,
 * stores an invitation code record, and shares its link through ShareSDK; the tests inspect
 * ShareSDK's recorded shares. Phone invitations run against the nested Contacts provider,
 * registered under the contacts authority. Each invite button is expected to start an SMS intent
 * carrying the share text passed in as an extra. The level sheet is a dialog holding a WheelView,
 * reached through ShadowDialog.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import kankan.wheel.widget.WheelView;

/** Inviting partners: a supplier and level make an invitation code whose link goes to WeChat, or by SMS to phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactInviteActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void theInvitationLinkOfTheFirstSupplierAndLevelIsSharedToWeChat() {
		ImSession.login(shop);
		// The merchant's shop_logo is set to a file served by the rule's server, so the shared
		// image URL can be compared with that exact URL.
		shop.merchant("13800138000").put("shop_logo", shop.server().fileUrl("im-5.png"));
		ContactInviteActivity invite = Robolectric.buildActivity(ContactInviteActivity.class).setup().get();
		shop.idle();
		assertEquals("绿源茶业", ((Button) invite.findViewById(R.id.supply_text)).getText().toString());
		assertEquals("二级代理", ((Button) invite.findViewById(R.id.level_text)).getText().toString());
		// The first stored code, read after idle, is expected to match the supplier and level
		// shown on the two buttons.
		JSONObject code = shop.store().table("im_invite_code", "code").all().get(0);
		assertEquals("9001", code.getString("supplier_id"));
		assertEquals("2", code.getString("agent_level"));

		invite.findViewById(R.id.rl_invite_wx).performClick();

		ShareSDK.ShareRecord share = ShareSDK.getShareRecords().get(0);
		assertEquals("Wechat", share.platform);
		assertEquals("示例小店邀请您成为合伙人", share.params.getTitle());
		// The shared URL must equal the stored code's link, which ties the share to that record.
		assertEquals(code.getString("link"), share.params.getUrl());
		assertEquals(shop.server().fileUrl("im-5.png"), share.params.getImageUrl());
	}

	@Test
	public void atTheLowestLevelNoOneCanBeInvited() {
		JSONObject me = ImSession.login(shop);
		// Every supplier relation of the logged-in merchant is set to agent_level 9 before the
		// screen loads. With that data, the test expects a refusal, no share and no stored code.
		for (JSONObject rel : shop.store().table("im_my_supplier").where("merchant_id", me.getString("merchant_id"))) {
			rel.put("agent_level", "9");
		}
		ContactInviteActivity invite = Robolectric.buildActivity(ContactInviteActivity.class).setup().get();
		shop.idle();

		invite.findViewById(R.id.rl_invite_wx).performClick();

		assertEquals("您没有权限邀请下级", ImSession.alert());
		// These checks confirm that nothing happened past the alert: no share was recorded and the
		// code table is still empty.
		assertTrue(ShareSDK.getShareRecords().isEmpty());
		assertEquals(0, shop.store().table("im_invite_code", "code").size());
	}

	@Test
	public void phoneContactsAreInvitedBySmsAndFoundByName() {
		// The provider must be registered before the activity is built, so the screen's first
		// query is answered by the three fixed rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactInvitePhoneActivity phone = Robolectric.buildActivity(ContactInvitePhoneActivity.class,
				new Intent().putExtra("share", "示例小店邀请您成为合伙人http://x/invite")).setup().get();
		ListView list = phone.findViewById(R.id.lv_phone);
		// The third phone-book entry has an empty number and is expected to be left out of the
		// list.
		assertEquals(1 + 2, list.getAdapter().getCount()); // the search header, two contacts with a number

		// Index 2 is the second contact after the header, so its number is the one expected in the
		// smsto URI.
		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_invite).performClick();
		Intent sms = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13512340002", sms.getDataString());
		assertEquals("示例小店邀请您成为合伙人http://x/invite", sms.getStringExtra("sms_body"));

		ContactInvitePhoneSearchActivity search = Robolectric.buildActivity(ContactInvitePhoneSearchActivity.class,
				new Intent().putExtra("share", "邀请")).setup().get();
		search.findViewById(R.id.search_TV).performClick();
		assertEquals("查询内容不能为空", ImSession.alert());
		((EditText) search.findViewById(R.id.order_ET)).setText("张");
		search.findViewById(R.id.search_TV).performClick();
		ListView found = search.findViewById(R.id.lv_phone_search);
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).findViewById(R.id.tv_invite).performClick();
		assertEquals("smsto:13512340001", shadowOf(search).getNextStartedActivity().getDataString());
	}

	@Test
	public void theLevelPickedInTheSheetIsTheOneTheSharedLinkInvitesTo() {
		ImSession.login(shop);
		shop.merchant("13800138000").put("shop_logo", shop.server().fileUrl("im-5.png"));
		ContactInviteActivity invite = Robolectric.buildActivity(ContactInviteActivity.class).setup().get();
		shop.idle();

		invite.findViewById(R.id.level_text).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_express)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.express_confirm).performClick();
		shop.idle();
		assertEquals("三级代理", ((Button) invite.findViewById(R.id.level_text)).getText().toString());
		invite.findViewById(R.id.rl_invite_wx).performClick();

		JSONObject code = shop.store().table("im_invite_code", "code").find("agent_level", "3");
		// When no level-3 code exists, the expected URL is null instead of the lookup throwing, so
		// any share made for another level still fails the comparison.
		assertEquals(code == null ? null : code.getString("link"), ShareSDK.getShareRecords().get(0).params.getUrl());
	}

	@Test
	public void aPhoneSearchOpenedAgainListsOnlyItsOwnMatches() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Two rounds on fresh activities, each expected to list one match, so results from an
		// earlier search screen must not carry over into the next.
		for (int i = 0; i < 2; i++) {
			ContactInvitePhoneSearchActivity search = Robolectric.buildActivity(ContactInvitePhoneSearchActivity.class,
					new Intent().putExtra("share", "邀请")).setup().get();
			((EditText) search.findViewById(R.id.order_ET)).setText("张");
			search.findViewById(R.id.search_TV).performClick();
			ListView found = search.findViewById(R.id.lv_phone_search);
			assertEquals(1, found.getAdapter().getCount());
			// The first screen is finished before the second one is built.
			search.finish();
		}
	}

	/** The phone book: 张三 and 李四 with numbers, 王五 without. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a name and a number. The row index also serves as the value of any other
		 * column asked for.
		 */
		private static final String[][] ROWS = { { "张三", "13512340001" }, { "李四", "13512340002" }, { "王五", "" } };

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so queries reach it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns follow the caller's projection, so the cursor fits whatever columns the
			// screen asks for.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < ROWS.length; i++) {
				// Only args[0] is read, as a LIKE pattern with its % signs removed. For example
				// "%x%" becomes "x" and is matched as a substring of the name. With no arguments
				// every row is returned.
				String like = args == null ? null : args[0].replace("%", "");
				if (like == null || ROWS[i][0].contains(like)) {
					Object[] row = new Object[projection.length];
					for (int k = 0; k < projection.length; k++) {
						// The name and number columns get the fixed values. Any other column, such
						// as an id, gets the row index as a long.
						row[k] = projection[k].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? ROWS[i][0]
								: projection[k].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? ROWS[i][1] : (Object) (long) i;
					}
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Only query serves data; this method and the write operations below return null or
			// zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
