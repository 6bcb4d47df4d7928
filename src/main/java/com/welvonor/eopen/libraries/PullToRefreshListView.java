/*
 * Gives PullToRefreshBase a ListView, and decides from the list's scroll position when a pull may
 * open the header.
 */
package com.welvonor.eopen.libraries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView (with the id android.R.id.list).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs reach the ListView too, and the id android.R.id.list lets code that looks up that
		// id find this list.
		ListView list = new InternalListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// An empty list, or one with no child views yet, counts as being at its top.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// At its top means the first item is shown and its top edge has not scrolled above the
		// list's top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routed through setEmptyViewInternal, which calls ListView's own setEmptyView.
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
