package com.welvonor.eopen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tag picker's flow layout: tags added with MarginLayoutParams fill rows left to right and
 * wrap to a new row when the width runs out.
 */
public class XCFlowLayout extends FlowLayout {

	public XCFlowLayout(Context context) {
		super(context);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
