package com.welvonor.eopen.controller;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welvonor.eopen.utils.UITools;

/**
 * Turns the touches on a view into drag events once it is enabled (after a long press): START
 * on the first move, DRAG on each move, END when the finger lifts. The events handed on carry
 * screen coordinates. While disabled, touches go to the view as usual unless intercept is set.
 */
public class DragOnTouchListener implements View.OnTouchListener {

	private UITools.OnDragListener listener;
	private boolean enable;
	private boolean intercept;
	private boolean dragging;

	public DragOnTouchListener(UITools.OnDragListener listener, boolean enable, boolean intercept) {
		this.listener = listener;
		this.enable = enable;
		this.intercept = intercept;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		if (!enable) {
			dragging = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!enable) {
			return intercept;
		}
		int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		MotionEvent screenEvent = MotionEvent.obtain(event);
		screenEvent.setLocation(event.getRawX(), event.getRawY());
		try {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					dragging = true;
					listener.onDrag(v, screenEvent, UITools.OnDragListener.DragEvent.ACTION_START, touchSlop);
				}
				listener.onDrag(v, screenEvent, UITools.OnDragListener.DragEvent.ACTION_DRAG, touchSlop);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				listener.onDrag(v, screenEvent, UITools.OnDragListener.DragEvent.ACTION_END, touchSlop);
				// the view gets the lift too, so that it leaves its pressed state
				return false;
			default:
				return true;
			}
		} finally {
			screenEvent.recycle();
		}
	}
}
