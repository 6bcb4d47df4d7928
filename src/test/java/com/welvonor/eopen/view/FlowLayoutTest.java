/*
 * Measures and lays out an XCFlowLayout with fixed-size children to check where a row wraps. It
 * then taps a SwitchButton twice to check that it toggles and tells its listener the new state
 * each time.
 */
package com.welvonor.eopen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tags and SKU choices wrap into rows; switches on the settings screens flip on a tap. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void tagsThatDoNotFitStartANewRowKeepingMargins() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XCFlowLayout layout = new XCFlowLayout(activity);
		for (int i = 0; i < 4; i++) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(90, 40);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			layout.addView(new View(activity), lp);
		}
		// Each child takes 90 plus margins of 5 and 5, or 100 in all, so a width of 300 fits
		// three. The height is left unspecified, so the layout picks its own.
		layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, 300, layout.getMeasuredHeight());

		// Two rows of 40 give 80. The third child starts after two 100-wide slots plus its own
		// left margin, at 205. The fourth wraps to left 5, top 40.
		assertEquals(80, layout.getMeasuredHeight());
		assertEquals(205, layout.getChildAt(2).getLeft());
		assertEquals(0, layout.getChildAt(2).getTop());
		assertEquals(5, layout.getChildAt(3).getLeft());
		assertEquals(40, layout.getChildAt(3).getTop());
	}

	@Test
	public void switchButtonTogglesOnClickAndReportsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwitchButton button = new SwitchButton(activity);
		final boolean[] reported = new boolean[1];
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				reported[0] = isChecked;
			}
		});
		button.performClick();
		assertTrue(button.isChecked());
		assertTrue(reported[0]);
		button.performClick();
		assertFalse(button.isChecked());
		assertFalse(reported[0]);
	}
}
