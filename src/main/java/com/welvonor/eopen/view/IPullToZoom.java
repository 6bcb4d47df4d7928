/*
 * Interface for a pull-to-zoom view of root type T: header and zoom views, display flags, zoom
 * state and styled-attribute setup.
 */
package com.welvonor.eopen.view;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public View getHeaderView();

    public View getZoomView();

    public boolean isHideHeader();

    public boolean isParallax();

    public boolean isPullToZoomEnabled();

    public T getRootView();

    public boolean isZooming();

    public void handleStyledAttributes(TypedArray typedArray);

}
