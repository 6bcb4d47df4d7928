package com.welvonor.eopen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;

/**
 * A SwipeMenuListView that is as tall as all of its rows, for use inside a scroll view.
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context) {
		super(context);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
