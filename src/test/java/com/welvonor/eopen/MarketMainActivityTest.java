package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The market: the flagship stores of the merchant's suppliers, activating one, opening one. */
@RunWith(RobolectricTestRunner.class)
public class MarketMainActivityTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void aStoreThatIsActivatedOpensItsFlagship() {
		TopSession.login(shop);
		MarketMainActivity market = Robolectric.buildActivity(MarketMainActivity.class).setup().get();
		shop.idle();
		ListView list = market.findViewById(R.id.id_listview);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

		View coast = row(list, 1);
		assertEquals("海岸服饰旗舰店", ((TextView) coast.findViewById(R.id.brand)).getText().toString());
		assertEquals(View.VISIBLE, coast.findViewById(R.id.activate_LL).getVisibility());
		coast.findViewById(R.id.activate_text).performClick();
		shop.idle();
		assertEquals("9002", shop.store().table("supplier_member").filter(m -> m.getString("store_id") != null
				&& "9002".equals(m.getString("supplier_id"))).get(0).getString("supplier_id"));

		coast = row(list, 1);
		assertEquals(View.GONE, coast.findViewById(R.id.activate_LL).getVisibility());
		coast.findViewById(R.id.item).performClick();
		Intent flag = shadowOf(market).getNextStartedActivity();
		assertEquals(FlagShipActivity.class.getName(), flag.getComponent().getClassName());
		assertEquals("9002", flag.getStringExtra("flag_supplier_id"));
		assertEquals("海岸服饰", flag.getStringExtra("flag_supplier_name"));
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
