/*
 * Gets each fling step's offset, then onComplete on the step where the velocity drops below the
 * threshold.
 */
package com.welvonor.eopen.polites;

public interface FlingAnimationListener {
    public void onMove(float dx, float dy);
    public void onComplete();
}
