/*
 * Checks that PullToRefreshListView calls its OnRefreshListener once per pull from the top, and
 * ignores further pulls until onRefreshComplete. The view is never attached to the activity's
 * window, so it is measured and laid out at 320 by 400 by hand to give touch handling real sizes.
 */
package com.welvonor.eopen.libraries;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message screens load older messages with a pull down at the top of the list. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * Sends a down at y 50, ten moves of 30 pixels each, and an up at y 350: a 300 pixel drag
	 * downward while the list is at its top. Event times run from 0 to 120.
	 */
	private void pull(PullToRefreshListView view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 350, 0));
	}

	@Test
	public void pullDownAtTopRefreshesOnceUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		final int[] refreshes = { 0 };
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes[0]++;
			}
		});
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 400);

		pull(view);
		assertEquals(1, refreshes[0]);
		// A second pull while still refreshing must leave the count at 1. Only after
		// onRefreshComplete does a third pull make it 2.
		pull(view);
		assertEquals(1, refreshes[0]);
		view.onRefreshComplete();
		pull(view);
		assertEquals(2, refreshes[0]);
	}
}
