/*
 * Covers the partner screens against the rule's shop server. These are the partner list per
 * supplier with sorting and load-more, the partner search with a chat shortcut, and a partner's
 * detail with a remark name and a call button. The names helper collects tv_name texts from every
 * adapter row and skips rows without one, so header rows do not affect the counts. Sort and remark
 * choices are made in dialogs through ImSession. Each result is checked in the list, in a started
 * intent, or by a fresh newpartners_search on the server.
 */
package com.welvonor.eopen.ui.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.im.ImSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopserver.Table;

/** Partners: by supplier and sorted, the search (with chat), a partner's detail and remark name. */
@RunWith(RobolectricTestRunner.class)
public class ContactPartnerActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Returns names in adapter order, so a test can compare the whole order as one string.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			if (t != null) {
				names.add(t.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void thePartnersOfTheFirstSupplierAreSortedBySalesOnRequest() {
		ImSession.login(shop);
		ContactPartnerActivity partners = Robolectric.buildActivity(ContactPartnerActivity.class).setup().get();
		shop.idle();
		assertEquals("绿源茶业", ((Button) partners.findViewById(R.id.bt_data)).getText().toString());
		ListView list = partners.findViewById(R.id.lv_levellist);
		// Four partners are listed for the supplier first shown on bt_data.
		assertEquals(4, names(list).size());

		partners.findViewById(R.id.tv_sort).performClick();
		// The sort option is picked by its label in the dialog; the list reloads once idle
		// delivers the reply.
		ImSession.tapInDialog("按销售额从高到低");
		shop.idle();

		assertEquals("[李强, 王芳, 张敏, 赵磊]", names(list).toString());
		assertEquals("按销售额从高到低", ((Button) partners.findViewById(R.id.tv_sort)).getText().toString());
		// Adapter row 1 after sorting is expected to carry partner 20002 into the detail screen's
		// serialized bean.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick();
		Intent detail = shadowOf(partners).getNextStartedActivity();
		assertEquals(ContactParterDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("20002", ((GroupMemberBean) detail.getSerializableExtra("suppliersBean")).getPartner_id());
	}

	@Test
	public void theSearchFindsAPartnerToChatWithAndRefusesAnEmptyQuery() {
		ImSession.login(shop);
		ContactPartnerSearchActivity search = Robolectric.buildActivity(ContactPartnerSearchActivity.class,
				new Intent().putExtra("bandId", "")).setup().get();

		search.findViewById(R.id.search_TV).performClick();
		assertEquals("查询内容不能为空", ImSession.alert());

		((EditText) search.findViewById(R.id.order_ET)).setText("刘洋");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.id_listview);
		assertEquals("[刘洋]", names(list).toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.chat_textview).performClick();

		// The chat button is expected to start an intent whose data carries the partner's id as
		// targetId and the name as title.
		Intent chat = shadowOf(search).getNextStartedActivity();
		assertEquals("20004", chat.getData().getQueryParameter("targetId"));
		assertEquals("刘洋", chat.getData().getQueryParameter("title"));
	}

	@Test
	public void aPartnersDetailListsTheSharedSuppliersAndKeepsARemarkName() {
		JSONObject me = ImSession.login(shop);
		JSONObject data = (JSONObject) ImSession.data(shop, me, "newpartners_search", "bandId", "", "search_name", "王芳", "pageIndex", "1", "pageNumber", "20");
		// The bean comes from a server search for the name and is passed to the detail screen
		// serialized as suppliersBean.
		GroupMemberBean wang = data.getJSONArray("list").getObject(0, GroupMemberBean.class);
		ContactParterDetailActivity detail = Robolectric.buildActivity(ContactParterDetailActivity.class,
				new Intent().putExtra("suppliersBean", wang)).setup().get();
		shop.idle();
		ListView suppliers = detail.findViewById(R.id.contact_parter_list);
		// Two suppliers are listed for this partner, with the supplier first shown on the list
		// screen in first place.
		assertEquals(2, suppliers.getAdapter().getCount());
		View first = suppliers.getAdapter().getView(0, null, suppliers);
		assertEquals("绿源茶业", ((TextView) first.findViewById(R.id.brand_name)).getText().toString());

		detail.findViewById(R.id.tv_partner_nick).performClick();
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sweet_edit_text)).setText("芳姐");
		ImSession.confirm();
		shop.idle();

		// The title shows the name with the remark in brackets, and a server search by the remark
		// alone now finds partner 20001.
		assertEquals("王芳(芳姐)", ((TextView) detail.findViewById(R.id.wsuser_name)).getText().toString());
		JSONObject again = (JSONObject) ImSession.data(shop, me, "newpartners_search", "bandId", "", "search_name", "芳姐", "pageIndex", "1", "pageNumber", "20");
		assertEquals("20001", again.getJSONArray("list").getJSONObject(0).getString("partner_id"));

		detail.findViewById(R.id.tv_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone button is expected to place the call directly with ACTION_CALL, not open a
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void loadingMoreAfterPickingASupplierBringsItsNextPartners() {
		ImSession.login(shop);
		Table partners = shop.store().table("im_partner");
		for (int i = 0; i < 20; i++) {
			// Twenty copies of partner 20005 are inserted, each with the table's id key removed
			// first.
			JSONObject copy = (JSONObject) partners.find("partner_id", "20005").clone();
			copy.remove(partners.idKey);
			partners.insert(copy);
		}
		ContactPartnerActivity screen = Robolectric.buildActivity(ContactPartnerActivity.class).setup().get();
		shop.idle();
		screen.findViewById(R.id.rl_choose).performClick();
		// The supplier is picked from the latest popup window's list. Index 1 picks the second
		// entry, whose name bt_data is expected to show.
		ListView groups = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
		groups.getAdapter().getView(1, null, groups).findViewById(R.id.ll_item).performClick();
		shop.idle();
		ListView list = screen.findViewById(R.id.lv_levellist);
		// The first page for that supplier holds twenty names.
		assertEquals(20, names(list).size());

		// onLoadMore is called directly, and it must ask for the next page of the supplier picked,
		// not of the first one.
		screen.onLoadMore();
		shop.idle();

		assertEquals("海岸服饰", ((Button) screen.findViewById(R.id.bt_data)).getText().toString());
		// Load-more adds three more names, so twenty becomes twenty-three.
		assertEquals(23, names(list).size());
	}
}
