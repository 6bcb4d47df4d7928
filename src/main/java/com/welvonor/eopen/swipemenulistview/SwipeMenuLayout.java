package com.welvonor.eopen.swipemenulistview;

import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the SwipeMenu's buttons hidden to
 * its right. Swiping the row left by up to the menu's width uncovers them.
 */
class SwipeMenuLayout extends ViewGroup {

	interface OnMenuClickListener {
		void onMenuClick(SwipeMenuLayout layout, int index);
	}

	private View mContentView;
	private final LinearLayout mMenuView;
	private final SwipeMenu mMenu;
	private final OnMenuClickListener mListener;
	private int mMenuWidth;
	private int mOffset;
	private int mPosition;
	private ValueAnimator mAnimator;

	SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, OnMenuClickListener listener) {
		super(context);
		mMenu = menu;
		mListener = listener;
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
			button.setBackgroundDrawable(item.getBackground());
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onMenuClick(SwipeMenuLayout.this, index);
					}
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		addView(mMenuView);
		setContentView(contentView);
	}

	void setContentView(View contentView) {
		if (mContentView == contentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0);
	}

	View getContentView() {
		return mContentView;
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	int getOffset() {
		return mOffset;
	}

	boolean isOpen() {
		return mMenuWidth > 0 && mOffset == -mMenuWidth;
	}

	/** Moves the row; offset runs from 0 (closed) to -menu width (open). */
	void setOffset(int offset) {
		mOffset = Math.max(-mMenuWidth, Math.min(0, offset));
		layoutChildren();
	}

	void smoothOpen() {
		animateTo(-mMenuWidth);
	}

	void smoothClose() {
		animateTo(0);
	}

	void closeNow() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setOffset(0);
	}

	private void animateTo(int offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(mOffset, offset);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = mContentView.getLayoutParams();
		int lpHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int width = getWidth();
		mContentView.layout(mOffset, 0, mOffset + width, mContentView.getMeasuredHeight());
		mMenuView.layout(width + mOffset, 0, width + mOffset + mMenuWidth, mMenuView.getMeasuredHeight());
	}
}
