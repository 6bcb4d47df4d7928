/*
 * Moves one scrolling child, plus a header and a footer bar, by a single offset. A positive offset
 * opens the header and a negative one opens the footer, and layoutChildren places all three from
 * it. onInterceptTouchEvent starts a drag when a vertical pull passes the touch slop at the
 * child's edge. onTouchEvent turns finger distance into offset, and release either starts a
 * refresh or load or closes the bar. While refreshing or loading, touches go only to the child
 * until the caller ends the state with setRefreshing or setLoading(false, …). The bars are added
 * in the constructor, and the child is whichever other child comes first.
 */
package com.welvonor.eopen.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a list or a scroll view). Pulling down while the child is at its top
 * starts a refresh and calls OnRefreshListener.onRefresh; pulling up while the child is at its
 * bottom starts a load and calls OnLoadListener.onLoadMore. The caller ends either with
 * setRefreshing(false, text) or setLoading(false, text): the header or footer shows the text for a
 * moment and then closes.
 */
public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoadMore();
	}

	/**
	 * PULL_DOWN and PULL_UP hold during a drag, REFRESHING and LOADING hold until the caller ends
	 * them, and IDLE holds otherwise.
	 */
	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;

	/**
	 * Milliseconds the finish text stays shown before the bar closes.
	 */
	private static final int CLOSE_DELAY = 500;

	private TextView mHeader;
	private TextView mFooter;
	private View mTarget;
	/**
	 * 50dp. A pull must reach this offset to start an action, and an open bar rests at exactly
	 * this offset.
	 */
	private int mBarHeight;
	private int mTouchSlop;

	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;

	private int mState = IDLE;
	// >0 moves the child down under the header, <0 moves it up over the footer
	private int mOffset;
	/**
	 * Once a drag starts, startDrag moves this back so the offset continues from where it stood.
	 */
	private float mDownY;
	private boolean mDragging;
	/**
	 * Only one animator runs at a time; each new animation or drag cancels the previous one.
	 */
	private ValueAnimator mAnimator;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		mHeader = createBar(context, "下拉刷新");
		mFooter = createBar(context, "上拉加载更多");
		// The header and footer are added before any child from the layout file, which getTarget
		// finds by skipping them.
		addView(mHeader);
		addView(mFooter);
	}

	private TextView createBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.GRAY);
		bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bar.setText(text);
		// Invisible until layoutChildren shows a bar by the sign of the offset.
		bar.setVisibility(View.INVISIBLE);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	/**
	 * true shows the header as refreshing (without calling the listener); false ends a refresh,
	 * showing text for a moment before the header closes.
	 */
	public void setRefreshing(boolean refreshing, String text) {
		if (refreshing) {
			mState = REFRESHING;
			mHeader.setText("正在刷新...");
			animateOffset(mBarHeight);
		} else if (mState == REFRESHING) {
			finish(mHeader, text);
		}
	}

	/**
	 * true shows the footer as loading (without calling the listener); false ends a load, showing
	 * text for a moment before the footer closes.
	 */
	public void setLoading(boolean loading, String text) {
		if (loading) {
			mState = LOADING;
			mFooter.setText("正在加载...");
			animateOffset(-mBarHeight);
		} else if (mState == LOADING) {
			finish(mFooter, text);
		}
	}

	private void finish(TextView bar, String text) {
		if (text != null) {
			bar.setText(text);
		}
		// The state is IDLE at once, so touches work again while the bar stays open for
		// CLOSE_DELAY.
		mState = IDLE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// If a new drag or refresh started in those 500 ms, the bar is left to it.
				if (mState == IDLE && !mDragging) {
					animateOffset(0);
				}
			}
		}, CLOSE_DELAY);
	}

	private View getTarget() {
		// Searches again when the cached child has been removed.
		if (mTarget == null || mTarget.getParent() != this) {
			mTarget = null;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != mHeader && child != mFooter) {
					mTarget = child;
					break;
				}
			}
		}
		return mTarget;
	}

	private boolean canChildScrollUp() {
		View target = getTarget();
		if (target == null) {
			return false;
		}
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			// An empty list counts as at its top. Example: first visible position 0 with the first
			// row's top equal to the top padding means the list is at its top, so a pull is
			// allowed.
			return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
					|| list.getChildAt(0).getTop() < list.getPaddingTop());
		}
		// Other views answer through canScrollVertically.
		return target.canScrollVertically(-1);
	}

	private boolean canChildScrollDown() {
		View target = getTarget();
		if (target == null) {
			return false;
		}
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			int count = list.getChildCount();
			return count > 0 && (list.getLastVisiblePosition() < list.getCount() - 1
					|| list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
		}
		return target.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh or load, every touch passes to the child.
		if (!isEnabled() || mState == REFRESHING || mState == LOADING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// A pull down needs a refresh listener and the child at its top, and a pull up needs a
			// load listener and the child at its bottom. Returning true then takes the gesture
			// from the child.
			if (dy > mTouchSlop && mRefreshListener != null && !canChildScrollUp()) {
				startDrag(PULL_DOWN, ev.getY());
			} else if (dy < -mTouchSlop && mLoadListener != null && !canChildScrollDown()) {
				startDrag(PULL_UP, ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	private void startDrag(int state, float y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mState = state;
		mDragging = true;
		// a pull goes on from where a still open bar of the same side stands
		int base = state == PULL_DOWN ? Math.max(mOffset, 0) : Math.min(mOffset, 0);
		// The offset is half the finger distance, so the start point moves back by twice the
		// current offset. Example: header still open at 150 and a new pull at y 400 gives mDownY
		// 100, so the first move keeps the offset at 150 without a jump.
		mDownY = y - base * 2;
		TextView bar = state == PULL_DOWN ? mHeader : mFooter;
		bar.setText(state == PULL_DOWN ? "下拉刷新" : "上拉加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mState == REFRESHING || mState == LOADING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// A DOWN reaches this method only when no child took it; returning true keeps the
			// following events coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// This repeats the start test of onInterceptTouchEvent for events that came straight
			// here because the child did not handle them.
			if (!mDragging) {
				if (dy > mTouchSlop && mRefreshListener != null && !canChildScrollUp()) {
					startDrag(PULL_DOWN, ev.getY());
				} else if (dy < -mTouchSlop && mLoadListener != null && !canChildScrollDown()) {
					startDrag(PULL_UP, ev.getY());
				}
				return true;
			}
			// the pull moves half as far as the finger
			int offset = (int) (dy / 2);
			if (mState == PULL_DOWN) {
				// The offset is clamped to 0..3 bar heights, and the text changes at one bar
				// height. Example: with a bar of 150 a 400px pull gives 200, which shows "松开刷新";
				// the most is 450.
				offset = Math.max(0, Math.min(offset, mBarHeight * 3));
				mHeader.setText(offset >= mBarHeight ? "松开刷新" : "下拉刷新");
			} else {
				offset = Math.min(0, Math.max(offset, -mBarHeight * 3));
				mFooter.setText(-offset >= mBarHeight ? "松开加载" : "上拉加载更多");
			}
			setOffset(offset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Only UP can start an action; CANCEL always closes the bar.
				release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			}
			return true;
		}
		return true;
	}

	private void release(boolean up) {
		if (mState == PULL_DOWN && up && mOffset >= mBarHeight) {
			mState = REFRESHING;
			mHeader.setText("正在刷新...");
			// The listener is called at once, while the bar is still animating to one bar height.
			animateOffset(mBarHeight);
			if (mRefreshListener != null) {
				mRefreshListener.onRefresh();
			}
		} else if (mState == PULL_UP && up && -mOffset >= mBarHeight) {
			mState = LOADING;
			mFooter.setText("正在加载...");
			animateOffset(-mBarHeight);
			if (mLoadListener != null) {
				mLoadListener.onLoadMore();
			}
		} else {
			mState = IDLE;
			// A pull short of one bar height, or cancelled, snaps closed.
			animateOffset(0);
		}
	}

	private void animateOffset(int to) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Starts from the current offset, so an interrupted animation carries on without a jump.
		// Each one takes 200 ms.
		mAnimator = ValueAnimator.ofInt(mOffset, to);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// Places the children directly instead of requesting layout, so each animation step moves
		// them without a measure pass.
		layoutChildren();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The layout is as large as its child plus padding; the bars add no size.
		View target = getTarget();
		int width = 0;
		int height = 0;
		if (target != null && target.getVisibility() != GONE) {
			measureChild(target, widthMeasureSpec, heightMeasureSpec);
			width = target.getMeasuredWidth();
			height = target.getMeasuredHeight();
		}
		width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int barWidth = MeasureSpec.makeMeasureSpec(
				width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int barHeight = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
		mHeader.measure(barWidth, barHeight);
		mFooter.measure(barWidth, barHeight);
		// A MATCH_PARENT child is measured again at exactly the inner width and height when its
		// first measure gave another height.
		if (target != null && target.getVisibility() != GONE
				&& target.getLayoutParams().height == LayoutParams.MATCH_PARENT
				&& target.getMeasuredHeight() != height - getPaddingTop() - getPaddingBottom()) {
			target.measure(barWidth, MeasureSpec.makeMeasureSpec(
					height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		View target = getTarget();
		if (target != null) {
			// With offset 150 and bars of 150 the child starts 150 below the top padding and the
			// header fills the space above it. With -150 the child moves up and the footer fills
			// the last 150 above the bottom padding.
			target.layout(left, top + mOffset, left + target.getMeasuredWidth(),
					top + mOffset + target.getMeasuredHeight());
		}
		mHeader.layout(left, top + mOffset - mBarHeight, left + mHeader.getMeasuredWidth(), top + mOffset);
		mFooter.layout(left, bottom + mOffset, left + mFooter.getMeasuredWidth(),
				bottom + mOffset + mBarHeight);
		mHeader.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		mFooter.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
	}
}
