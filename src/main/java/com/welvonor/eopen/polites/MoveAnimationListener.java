/*
 * Callback that gets the horizontal and vertical offsets for one move-animation step.
 */
package com.welvonor.eopen.polites;

public interface MoveAnimationListener {
    public void onMove(float dx, float dy);
}
