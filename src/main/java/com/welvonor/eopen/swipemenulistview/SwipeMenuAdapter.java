/*
 * Sits between the list and the caller's adapter. Each method other than getView and
 * getWrappedAdapter forwards to the wrapped adapter unchanged. getView puts each row in a
 * SwipeMenuLayout, building a layout and its menu only when the recycled view is not already one.
 * It passes the inner content view back to the wrapped adapter for reuse and records the row's
 * position on the layout.
 */
package com.welvonor.eopen.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the caller's adapter so that each of its rows sits in a SwipeMenuLayout with the menu that
 * the SwipeMenuCreator fills in.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

	private final ListAdapter mAdapter;
	private final Context mContext;
	/**
	 * Asked for its menu creator each time a layout is built, so a creator set on the list applies
	 * to rows built after that.
	 */
	private final SwipeMenuListView mListView;

	SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView) {
		mContext = context;
		mAdapter = adapter;
		mListView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			// A recycled layout that now shows a different row is closed at once, so the row does
			// not appear with the earlier row's menu open.
			if (layout.getPosition() != position) {
				layout.closeNow();
			}
			layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
		} else {
			// Each new layout gets its own menu, filled once by the creator; recycled layouts keep
			// theirs, and with no creator the menu stays empty.
			SwipeMenu menu = new SwipeMenu(mContext);
			if (mListView.getMenuCreator() != null) {
				mListView.getMenuCreator().create(menu);
			}
			layout = new SwipeMenuLayout(mContext, mAdapter.getView(position, null, parent), menu, mListView);
		}
		layout.setPosition(position);
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers register on the wrapped adapter, so its data-change notices reach the list
		// directly.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
}
