/*
 * Single-method callback that passes one untyped Object, which the receiver must cast.
 */
package com.welvonor.eopen.callback;

public interface SlideCallback {
	void onClik(Object object);
}
