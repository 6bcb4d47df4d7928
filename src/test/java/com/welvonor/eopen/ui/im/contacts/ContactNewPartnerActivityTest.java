/*
 * Tests the new-partner screen, whose two tabs split applications into those awaiting manual
 * review and those approved automatically. The manual count is shown in the tab label. Approvals
 * and deletions go through a confirm dialog answered by ImSession.confirm. Their effect is checked
 * in the list, in the label and on the shop server.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** New partners: approving an application makes a partner; an auto-approved record can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class ContactNewPartnerActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void anApprovedApplicantBecomesAPartner() {
		JSONObject me = ImSession.login(shop);
		ContactNewPartnerActivity apply = Robolectric.buildActivity(ContactNewPartnerActivity.class).setup().get();
		shop.idle();
		// The label already shows the pending count of two before that tab is opened.
		assertEquals("人工审核(2)", ((RadioButton) apply.findViewById(R.id.rb_byperson)).getText().toString());

		apply.findViewById(R.id.rb_byperson).performClick();
		shop.idle();
		ListView list = apply.findViewById(R.id.id_listview);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("郑凯", ((TextView) first.findViewById(R.id.tv_applyname)).getText().toString());
		first.findViewById(R.id.tv_agree).performClick();
		// The confirmation is accepted before idle, so the approval's reply is delivered within
		// this step.
		ImSession.confirm();
		shop.idle();

		// One application approved: the label drops from two to one, and the tab's list keeps one
		// row.
		assertEquals("人工审核(1)", ((RadioButton) apply.findViewById(R.id.rb_byperson)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		// A partner search under band 9002 for the applicant's name returning one record shows
		// that the approval created the partner.
		JSONObject found = (JSONObject) ImSession.data(shop, me, "newpartners_search", "bandId", "9002", "search_name", "郑凯", "pageIndex", "1", "pageNumber", "20");
		assertEquals("1", found.getString("total"));
	}

	@Test
	public void aLongPressDeletesAnAutoApprovedRecordAfterConfirming() {
		ImSession.login(shop);
		ContactNewPartnerActivity apply = Robolectric.buildActivity(ContactNewPartnerActivity.class).setup().get();
		shop.idle();
		ListView list = apply.findViewById(R.id.id_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赵磊", ((TextView) row.findViewById(R.id.tv_applyname)).getText().toString());

		// The long press targets ll_item on the first row of the default tab, which holds the
		// auto-approved record.
		row.findViewById(R.id.ll_item).performLongClick();
		ImSession.confirm();
		shop.idle();

		// The record is gone from im_apply and the list is empty, so the tab held only that one
		// row.
		assertNull(shop.store().table("im_apply").find("user_name", "赵磊"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void switchingTabsBeforeTheReplyListsOnlyTheRowsOfTheTabShown() {
		ImSession.login(shop);
		ContactNewPartnerActivity apply = Robolectric.buildActivity(ContactNewPartnerActivity.class).setup().get();
		shop.idle();

		// Both tab clicks happen before idle, so the manual tab's reply arrives after the auto tab
		// is shown. The list must still hold only the auto tab's single row.
		apply.findViewById(R.id.rb_byperson).performClick();
		apply.findViewById(R.id.rb_auto).performClick();
		shop.idle();

		ListView list = apply.findViewById(R.id.id_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("赵磊", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_applyname)).getText().toString());
	}
}
