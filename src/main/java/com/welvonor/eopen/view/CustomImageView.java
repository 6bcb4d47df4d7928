/*
 * Shows a picture by URL through the Universal Image Loader singleton, and puts a translucent
 * black filter over it while it is pressed.
 */
package com.welvonor.eopen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A picture of a story: setImageUrl loads the picture through ImageLoader, and the picture darkens
 * while it is pressed.
 */
public class CustomImageView extends ImageView {

	private String url;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		this.url = url;
		// Nothing loads when url is null or ImageLoader has not been initialised; the field keeps
		// the value either way.
		if (url != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, this);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// SRC_ATOP with black at alpha 0x44 darkens only the image's opaque pixels.
			setColorFilter(Color.argb(0x44, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
