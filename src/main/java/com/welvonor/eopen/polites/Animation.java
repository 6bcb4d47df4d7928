/*
 * One movement step applied to a GestureImageView; FlingAnimation returns true while its velocity
 * stays above threshold.
 */
package com.welvonor.eopen.polites;

public interface Animation {
    public boolean update(GestureImageView view, long currentTime);
}
