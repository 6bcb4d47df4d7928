/*
 * Supplies a ListView as the refreshable child of RefreshBase and tells RefreshBase when the list
 * sits at its top, so a downward drag starts a pull only there. It also returns the inner list's
 * context-menu info from the outer view.
 */
package com.torvero.android.yst.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 */
public class ListViewEx extends RefreshBase<ListView> {

	public ListViewEx(Context context) {
		super(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView lv = new InternalListView(context);
		// Gives the inner list the standard android.R.id.list id.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty adapter, or a list with no laid-out children yet, counts as being at the top,
		// so an empty list can still be pulled.
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View first = lv.getChildAt(0);
		// Ready only when adapter position 0 is the first visible row and its top has not scrolled
		// above the top padding. For example, with padding 8, top 8 is ready and top 3 is not.
		return lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop();
	}

	/** 上下文菜单用列表的菜单信息(哪一行)，registerForContextMenu可以注册在本视图上 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	/**
	 * Overrides getContextMenuInfo only so that ListViewEx, in the same package, can call the
	 * protected method on the inner list.
	 */
	static class InternalListView extends ListView {
		InternalListView(Context context) {
			super(context);
		}

		@Override
		protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}
}
