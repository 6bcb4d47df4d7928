/*
 * Defines a touch-gesture detector that takes MotionEvents, reports whether a scale is in
 * progress, and sends results to an OnGestureListener.
 */
package com.welvonor.eopen.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(OnGestureListener listener);

}
