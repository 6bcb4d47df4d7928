/*
 * Drives TransferContactsActivity's two ViewPager pages. Page 0 lists groups that expand into
 * partners, and page 1 lists suppliers. Each choice is checked through the TransferBean put under
 * mTransferBean on the intent started for TransferActivity.
 */
package com.welvonor.eopen.fragment;

import static com.welvonor.eopen.ui.shop.ShopSession.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.testing.ShopServerRule;
import com.welvonor.eopen.ui.mine.TransferActivity;
import com.welvonor.eopen.ui.mine.TransferContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing whom to pay (TransferContactsActivity): a partner by supplier group, or a supplier. */
@RunWith(RobolectricTestRunner.class)
public class TransferContactsTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/**
	 * Idles before the lookup so the page's data replies are bound. i is the pager position, and
	 * it forms the tag FragmentPagerAdapter uses: "android:switcher:" plus the pager id plus ":"
	 * plus i.
	 */
	private View page(FragmentActivity a, int i) {
		shop.idle();
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_transfer_contacts + ":" + i).getView();
	}

	@Test
	public void aPartnerOrASupplierBecomesThePayee() {
		login(shop);
		TransferContactsActivity a = open(shop, TransferContactsActivity.class);
		ListView groups = page(a, 0).findViewById(R.id.id_listview);
		View group = groups.getAdapter().getView(0, null, groups);
		// A tap on the group's item view expands it. After idling, the nested partner list must be
		// visible.
		group.findViewById(R.id.item).performClick();
		shop.idle();
		ListView partners = group.findViewById(R.id.listView_item);
		assertEquals(View.VISIBLE, partners.getVisibility());
		partners.getAdapter().getView(0, null, partners).findViewById(R.id.item_transfer_child).performClick();
		TransferBean partner = (TransferBean) started(a, TransferActivity.class).getSerializableExtra("mTransferBean");
		assertTrue(partner.getName() != null && !partner.getName().isEmpty());

		a.findViewById(R.id.btn_transfer_supplier).performClick();
		ListView suppliers = page(a, 1).findViewById(R.id.lv_transfer_supplier);
		// performItemClick with a null view and position 0 reaches the list's item listener
		// without building a row.
		suppliers.performItemClick(null, 0, 0);
		TransferBean supplier = (TransferBean) started(a, TransferActivity.class).getSerializableExtra("mTransferBean");
		assertTrue(supplier.getName(), supplier.getName().length() > 0);
	}

	@Test
	public void tappingTheSupplierListsFooterOpensNothing() {
		login(shop);
		TransferContactsActivity a = open(shop, TransferContactsActivity.class);
		a.findViewById(R.id.btn_transfer_supplier).performClick();
		ListView suppliers = page(a, 1).findViewById(R.id.lv_transfer_supplier);
		// The last adapter position is taken as the footer row. A click on it must start no
		// activity at all.
		int footer = suppliers.getAdapter().getCount() - 1;
		suppliers.performItemClick(suppliers.getAdapter().getView(footer, null, suppliers), footer, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
