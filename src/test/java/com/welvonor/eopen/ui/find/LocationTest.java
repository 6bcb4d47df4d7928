/*
 * Covers two place pickers: AddNewLocaltionActivity, which lists places near the last known GPS
 * fix, and LocationSearchNewActivity, which searches by keyword within the city passed as
 * cityString. The fix is seeded through the shadow LocationManager before the screen opens,
 * because the no-fix test shows the alert appears while it opens. Picking a nearby place returns
 * result code 1 with a combined name; picking a search hit starts AddStoryActivity with
 * "city·place" and finishes the search screen.
 */
package com.welvonor.eopen.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.testing.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A story's place: the places around the last fix, or one found by keyword. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	@Test
	public void placesAroundTheLastFixAndOneIsPicked() {
		FindSession.login(shop);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both the provider state and the fix have to be set before open.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2317);
		fix.setLongitude(121.4751);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AddNewLocaltionActivity near = FindSession.open(shop, AddNewLocaltionActivity.class, null);
		ListView list = near.findViewById(R.id.local_list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("人民广场", ((TextView) first.findViewById(R.id.name)).getText().toString());
		first.findViewById(R.id.item_LL).performClick();
		// The returned name joins the place's address part and its name with "·".
		assertEquals(1, shadowOf(near).getResultCode());
		assertEquals("黄浦区人民大道·人民广场", shadowOf(near).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void withoutAFixTheScreenSaysSo() {
		FindSession.login(shop);
		// No fix is set in this test, so the alert is already showing after open.
		FindSession.open(shop, AddNewLocaltionActivity.class, null);
		assertEquals("获取地理位置失败!", FindSession.alert());
	}

	@Test
	public void searchByKeywordOpensANewStoryAtThePlace() {
		FindSession.login(shop);
		LocationSearchNewActivity search = FindSession.open(shop, LocationSearchNewActivity.class,
				new Intent().putExtra("cityString", "上海市"));
		// An empty keyword must raise the alert instead of searching.
		search.findViewById(R.id.search_TV).performClick();
		assertEquals("请输入关键字", FindSession.alert());
		((EditText) search.findViewById(R.id.local_ET)).setText("博物馆");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.local_list);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.item_LL).performClick();
		// The started Intent carries "上海市·上海博物馆", built from the city extra and the hit.
		Intent story = FindSession.started(search, AddStoryActivity.class);
		assertEquals("上海市·上海博物馆", story.getStringExtra("localString"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void aSecondSearchReplacesTheFirstOnesPlaces() {
		FindSession.login(shop);
		LocationSearchNewActivity search = FindSession.open(shop, LocationSearchNewActivity.class,
				new Intent().putExtra("cityString", "上海市"));
		((EditText) search.findViewById(R.id.local_ET)).setText("博物馆");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		((EditText) search.findViewById(R.id.local_ET)).setText("静安");
		search.findViewById(R.id.search_TV).performClick();
		shop.idle();
		ListView list = search.findViewById(R.id.local_list);
		// A count of 2 shows the first search's hits were replaced, not appended.
		assertEquals(1 + 1, list.getAdapter().getCount()); // 静安寺 + the footer
		assertEquals("静安寺", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.address)).getText().toString());
	}
}
