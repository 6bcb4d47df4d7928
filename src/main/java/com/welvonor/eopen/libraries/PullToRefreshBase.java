/*
 * A LinearLayout that stacks a LoadingLayout header above the view made by createRefreshableView.
 * The header is hidden by a negative top padding equal to its own height. onInterceptTouchEvent
 * takes over a gesture once the finger has moved down past the touch slop while
 * isReadyForPullStart holds. onTouchEvent then opens the header by half the finger's travel and
 * switches its label between the pull and release texts. A lift past the header's height marks the
 * view as refreshing, holds the header open and calls the listener; onRefreshComplete closes it
 * again.
 */
package com.welvonor.eopen.libraries;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout with a loading header above a refreshable view. Pulling down while the view
 * is at its top uncovers the header; let go past the header's height and the listener's onRefresh
 * runs, with the header held open until onRefreshComplete(). setText_LL puts one text on the
 * header for every state (for example "没有更多" once everything is loaded).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Made in the constructor through createRefreshableView, which runs before a subclass's own
	 * field initialisers, so an override must not depend on its own class's fields.
	 */
	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	/**
	 * How many pixels the finger must move down before a pull starts; this keeps taps and small
	 * jitters from opening the header.
	 */
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * False by default. While a refresh runs, onInterceptTouchEvent then takes every touch, so the
	 * child view stays still.
	 */
	private boolean mScrollingWhileRefreshingEnabled;
	/**
	 * Set by a release past the header's height, and cleared only by onRefreshComplete.
	 */
	private boolean mRefreshing;
	private boolean mBeingDragged;
	/**
	 * Y of the current reference point: first the down event, then the point where the drag began,
	 * so the pull distance leaves out the slop.
	 */
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		// The header is child 0 at its natural height. The refreshable view below gets height 0
		// with weight 1, so it fills whatever space is left.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// The header starts fully hidden, with a top padding of minus its height.
		setHeaderScroll(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull should open the header. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isScrollingWhileRefreshingEnabled() {
		return mScrollingWhileRefreshingEnabled;
	}

	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		// Does nothing when no refresh is running, so a second call, or a call after a cancelled
		// pull, has no effect.
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.reset();
			setHeaderScroll(0);
		}
	}

	/**
	 * setPullLabel shows the text at once. The other two labels are only stored, and appear at the
	 * next release or refreshing state.
	 */
	public void setText_LL(String text) {
		mHeader.setPullLabel(text);
		mHeader.setReleaseLabel(text);
		mHeader.setRefreshingLabel(text);
	}

	/**
	 * Returns the same LoadingLayout object, seen through ILoadingLayout.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/** How far the header shows: 0 hidden, its height fully open. */
	private void setHeaderScroll(int shown) {
		// Worked case with a 120 px header: shown 0 gives top padding -120 (hidden), 120 gives 0
		// (fully open), and 300 is clamped to 240, giving padding 120.
		int height = headerHeight();
		shown = Math.max(0, Math.min(shown, height * 2));
		setPadding(getPaddingLeft(), shown - height, getPaddingRight(), getPaddingBottom());
	}

	private int headerHeight() {
		// Before the first layout pass the header has no measured height, so it is measured once
		// without limits to get its natural height.
		if (mHeader.getMeasuredHeight() == 0) {
			mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return mHeader.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Checked first, so a refresh in progress also stops a new pull from starting.
		if (mRefreshing) {
			// without scrolling while refreshing, the view below is held still
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move counts. A move upward, or a child that is not at its top,
			// leaves the gesture to the child.
			if (ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
				// Moves the reference to where the slop was crossed, so the header starts opening
				// from zero.
				mDownY = ev.getY();
				mBeingDragged = true;
			}
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent instead of the child.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch while refreshing, so a new pull cannot start a second refresh.
		if (mRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claims the gesture only when the child is at its top; returning false on the down
			// event means the later events of this gesture do not come here.
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				if (ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
					mDownY = ev.getY();
					mBeingDragged = true;
				}
				return true;
			}
			// Half the finger's travel: 240 px of movement opens the header by 120 px.
			int shown = (int) ((ev.getY() - mDownY) / 2);
			// The release label shows once the open part reaches the full header height; below
			// that, the pull label shows.
			mHeader.setState(shown >= headerHeight());
			setHeaderScroll(shown);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// A cancel never refreshes. An up refreshes when half the travel reaches the
				// header height, the same test that chose the label.
				boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (ev.getY() - mDownY) / 2 >= headerHeight();
				if (release) {
					mRefreshing = true;
					mHeader.refreshing();
					setHeaderScroll(headerHeight());
					// The listener may be null; the header still stays open until
					// onRefreshComplete.
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					mHeader.reset();
					setHeaderScroll(0);
				}
			}
			return true;
		}
		// Other actions, such as extra pointers, are not consumed.
		return false;
	}

	/**
	 * The header: an icon and a label that reads the pull, release or refreshing text.
	 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final ImageView mIcon;
		private final TextView mLabel;
		private final TextView mSubLabel;
		/**
		 * Defaults until the setters replace them. reset, setState and refreshing read these
		 * fields, so a replaced label takes effect at the next state change.
		 */
		private CharSequence mPullLabel = "下拉刷新";
		private CharSequence mReleaseLabel = "松开刷新";
		private CharSequence mRefreshingLabel = "正在加载...";

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			// 12 dp above and below, converted to pixels for this screen; the padding is part of
			// the height that headerHeight measures.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			setPadding(0, pad, 0, pad);
			mIcon = new ImageView(context);
			// The icon and the sub-label stay hidden until setLoadingDrawable or
			// setLastUpdatedLabel gives them content.
			mIcon.setVisibility(GONE);
			addView(mIcon);
			mLabel = new TextView(context);
			mLabel.setTextColor(Color.GRAY);
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			addView(mLabel);
			mSubLabel = new TextView(context);
			mSubLabel.setTextColor(Color.GRAY);
			mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mSubLabel.setVisibility(GONE);
			addView(mSubLabel);
			// Shows the pull label from the start.
			reset();
		}

		void reset() {
			mLabel.setText(mPullLabel);
		}

		void setState(boolean release) {
			mLabel.setText(release ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			mLabel.setText(mRefreshingLabel);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			// A null label hides the line again.
			mSubLabel.setVisibility(label == null ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mIcon.setImageDrawable(drawable);
			mIcon.setVisibility(drawable == null ? GONE : VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			mLabel.setText(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			// Only stored; the text shows the next time refreshing() runs.
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
		}
	}
}
