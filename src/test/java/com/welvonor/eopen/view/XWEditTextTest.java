/*
 * Puts an XWEditText inside a ScrollView that records the last value passed to
 * requestDisallowInterceptTouchEvent. It then feeds the field a release and a press, to see which
 * of them makes it ask the parent to keep out.
 */
package com.welvonor.eopen.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A text field inside a scrolling page keeps the page from taking its touch while it is pressed. */
@RunWith(RobolectricTestRunner.class)
public class XWEditTextTest {

    static class Page extends ScrollView {
        boolean disallowed;

        Page(Activity a) {
            super(a);
        }

        /**
         * Only records the flag and does not call super, so the test reads exactly what the field
         * asked for.
         */
        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed = disallow;
        }
    }

    @Test
    public void pressAndDragKeepTheTouchFromTheScrollingParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page(activity);
        XWEditText field = new XWEditText(activity);
        page.addView(field);

        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(page.disallowed);
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(page.disallowed);
    }
}
