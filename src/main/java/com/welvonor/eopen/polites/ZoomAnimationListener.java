/*
 * Callback for zoom steps centred on a touch point, plus a completion notice.
 */
package com.welvonor.eopen.polites;

public interface ZoomAnimationListener {
    public void onZoom(float factor, float touchX, float touchY);
    public void onComplete();
}
