/*
 * Callback contract for the position, scale and touch coordinates of a gesture image view.
 */
package com.welvonor.eopen.polites;

public interface GestureImageViewListener {
    public void onPosition(float x, float y);
    public void onScale(float scale);
    public void onTouch(float x, float y);
}
