/*
 * Inflates the fans list layout into a bare activity and counts the refresh and load-more
 * callbacks of its SwipeRefreshLayout. The rows helper decides how long the list is, and drag
 * plays a finger gesture. A pull down from the top fires one refresh. A pull up fires one load
 * only when the list shows its end and no load is running; setLoading(false, ...) plus a second of
 * looper time opens it for the next one.
 */
package com.welvonor.eopen.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvonor.eopen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list screens page through the server with a pull down (page 1 again) and a pull up at the end (next page). */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

	private Activity activity;
	private SwipeRefreshLayout swipe;
	private ListView list;
	private int refreshes, loads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_fans);
		swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_ly);
		list = (ListView) activity.findViewById(R.id.id_listview);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		swipe.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
	}

	private void rows(int count) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			items.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		// Measures and lays out at 320 by 400, so the list knows which rows are visible before a
		// drag.
		swipe.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 320, 400);
	}

	/**
	 * One press at fromY, ten moves in equal steps and a release at toY. For drag(100, 350) each
	 * step is 25 pixels, from 125 up to 350.
	 */
	private void drag(float fromY, float toY) {
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullDownAtTopRefreshesAndPullUpAtEndLoadsMore() {
		rows(3);
		drag(100, 350);
		assertEquals(1, refreshes);
		swipe.setRefreshing(false, "刷新成功");
		// Lets the finishing of the refresh run out before the next gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		drag(350, 50);
		assertEquals(1, loads);
		// no second load while one runs
		drag(350, 50);
		assertEquals(1, loads);
		swipe.setLoading(false, "加载成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(350, 50);
		assertEquals(2, loads);
	}

	@Test
	public void pullUpWithRowsStillBelowDoesNotLoad() {
		// A hundred rows run past the 400-pixel height, so the end of the list is not in view.
		rows(100);
		drag(350, 50);
		assertEquals(0, loads);
		// a short pull is let go without a refresh
		drag(100, 130);
		assertEquals(0, refreshes);
	}
}
