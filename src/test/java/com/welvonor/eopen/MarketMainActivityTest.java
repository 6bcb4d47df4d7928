/*
 * Checks MarketMainActivity against ShopServerRule's store: activating a supplier's flagship
 * store, opening an activated one in FlagShipActivity, clicking a recycled row, and the update
 * dialog. row() builds a row through the adapter past any headers, so clicks reach its listeners
 * without layout.
 */
package com.welvonor.eopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.ShopServer;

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
		// Two supplier rows once the load is answered.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

		View coast = row(list, 1);
		assertEquals("海岸服饰旗舰店", ((TextView) coast.findViewById(R.id.brand)).getText().toString());
		assertEquals(View.VISIBLE, coast.findViewById(R.id.activate_LL).getVisibility());
		coast.findViewById(R.id.activate_text).performClick();
		shop.idle();
		// Activation must leave a supplier_member row for supplier 9002 with a store_id set.
		assertEquals("9002", shop.store().table("supplier_member").filter(m -> m.getString("store_id") != null
				&& "9002".equals(m.getString("supplier_id"))).get(0).getString("supplier_id"));

		// Rebuilt after activating: the activate bar is gone and the row click opens the flagship
		// with the supplier's id and name.
		coast = row(list, 1);
		assertEquals(View.GONE, coast.findViewById(R.id.activate_LL).getVisibility());
		coast.findViewById(R.id.item).performClick();
		Intent flag = shadowOf(market).getNextStartedActivity();
		assertEquals(FlagShipActivity.class.getName(), flag.getComponent().getClassName());
		assertEquals("9002", flag.getStringExtra("flag_supplier_id"));
		assertEquals("海岸服饰", flag.getStringExtra("flag_supplier_name"));
	}

	@Test
	public void aStoreNotActivatedInAReusedRowOpensNoFlagship() {
		TopSession.login(shop);
		MarketMainActivity market = Robolectric.buildActivity(MarketMainActivity.class).setup().get();
		shop.idle();
		ListView list = market.findViewById(R.id.id_listview);
		View reused = row(list, 0);
		assertEquals(View.GONE, reused.findViewById(R.id.activate_LL).getVisibility());
		// Passes row 0 as convertView for row 1, as a scrolling list does; the reused view must
		// take on row 1's not-activated state.
		reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, reused, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.activate_LL).getVisibility());
		// Clears any Intent recorded so far, so the null check below sees only what the click
		// starts.
		shadowOf(market).getNextStartedActivity();

		reused.findViewById(R.id.item).performClick();
		assertNull(shadowOf(market).getNextStartedActivity());
	}

	@Test
	public void theUpdateDialogsConfirmDownloadsTheNewVersionAndOpensIt() throws InterruptedException {
		TopSession.login(shop);
		// An edition row with version 2 and a saved three-byte file makes the market offer an
		// update when it opens.
		shop.store().table("edition").insert(ShopServer.obj("version", "2", "message", "新版本",
				"path", shop.server().saveFile("eopen.apk", new byte[] { 1, 2, 3 })));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MarketMainActivity market = Robolectric.buildActivity(MarketMainActivity.class).setup().get();
		shop.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_BT).performClick();
		// Polls up to 250 times, 20 ms apart (about 5 s), sleeping for real because idling alone
		// does not finish the download.
		for (int i = 0; i < 250 && shadowOf(market).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shop.idle();
		}
		// The started Intent carries the APK MIME type, the one the package installer opens.
		assertEquals("application/vnd.android.package-archive", shadowOf(market).getNextStartedActivity().getType());
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
