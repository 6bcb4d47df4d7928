/*
 * Receives drag offsets, flings with start point and velocity, and scale steps with a factor and
 * focus point.
 */
package com.welvonor.eopen.gestures;

public interface OnGestureListener {

	public abstract void onDrag(float dx, float dy);

	public abstract void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public abstract void onScale(float scaleFactor, float focusX, float focusY);

}
