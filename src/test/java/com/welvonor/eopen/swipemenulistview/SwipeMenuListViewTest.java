/*
 * Builds a SwipeMenuListView whose creator gives every row one 70 pixel button. It swipes row 1
 * left with synthetic touch events. It then checks that the opened menu sits at the row's right
 * edge and that tapping it reports the row position and button index.
 */
package com.welvonor.eopen.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The manage screens delete a row by swiping it left and tapping its "删除" button. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	@Test
	public void swipedRowReportsItsPositionWhenItsMenuButtonIsTapped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
				item.setTitle("删除");
				item.setWidth(70);
				menu.addMenuItem(item);
			}
		});
		// Both slots start at -1, so a listener that never ran is told apart from position 0 or
		// index 0.
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		// The list is never attached to a window, so it is measured and laid out by hand to create
		// child rows with real bounds.
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);

		// Child 1 is the second row laid out, position 1. The touches use its vertical middle so
		// they land on that row.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// The touch goes down at x 300, moves five times by 40 pixels, and comes up at x 100. That
		// is a 200 pixel leftward swipe, well past the 70 pixel menu width.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 300 - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, y, 0));
		// Advancing the main looper by a second lets the open animation settle before positions
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		// The menu is the row's second child. A left edge of 320 - 70 = 250 means it is fully
		// open.
		assertEquals(320 - 70, menu.getLeft());
		menu.getChildAt(0).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(0, clicked[1]);
	}
}
