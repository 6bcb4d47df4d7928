package com.welvonor.eopen.utils;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welvonor.eopen.controller.DragOnTouchListener;
import com.welvonor.eopen.myinterface.DragOnTouchListenerHolder;

/**
 * Helpers for dragging the rows of a list.
 */
public class UITools {

	public interface OnDragListener {

		enum DragEvent {
			ACTION_START, ACTION_DRAG, ACTION_END
		}

		/** event carries screen coordinates */
		void onDrag(View view, MotionEvent event, DragEvent action, int touchSlop);
	}

	/**
	 * Sets a DragOnTouchListener on view and returns it in a holder, so that the caller can
	 * enable it (after a long press) and disable it (at the end of the drag).
	 *
	 * @param enable    whether the drag starts enabled
	 * @param intercept whether the view's touches are kept from it while no drag runs
	 */
	public static DragOnTouchListenerHolder setOnDragListener(View view, OnDragListener listener,
			boolean enable, boolean intercept) {
		DragOnTouchListenerHolder holder = new DragOnTouchListenerHolder();
		holder.dragOnTouchListener = new DragOnTouchListener(listener, enable, intercept);
		view.setOnTouchListener(holder.dragOnTouchListener);
		return holder;
	}

	/** The view's top-left corner on the screen. */
	public static Point getPos(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Point(location[0], location[1]);
	}

	/** The row view at pos: the shown child, or a new one from the adapter when it is off screen. */
	public static View getViewByPosition(int pos, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		int last = first + listView.getChildCount() - 1;
		if (pos < first || pos > last) {
			return listView.getAdapter().getView(pos, null, listView);
		}
		return listView.getChildAt(pos - first);
	}
}
