/*
 * Lays adapter rows out left to right and scrolls them sideways, rebuilding every child on each
 * pass from two numbers: the adapter position of the leftmost row and that row's left offset.
 * Drags, and a fling replayed by a posted runnable, change the offset through scrollByPixels,
 * which calls fill() directly. fill() returns all children to a recycle queue and moves the first
 * position past rows that are fully hidden. It then lays rows out until the right edge and shifts
 * back if the last row would leave a gap. Adapter changes reach fill() through the observer and
 * requestLayout, and taps map the hit child to its adapter position.
 */
package com.welvonor.eopen.view;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its rows out side by side and scrolls sideways by drag and fling. A tap on a
 * row reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Adapter position of the leftmost child. Together with mFirstLeft it is the whole scroll
	 * state, since children are rebuilt on every fill().
	 */
	private int mFirstPosition;
	// left edge of the first shown child, 0 or less
	private int mFirstLeft;
	private boolean mDataChanged;
	/**
	 * Views taken off the layout. obtainView hands the head of the queue to getView as the
	 * reusable view, and gets null when the queue is empty.
	 */
	private final Queue<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Scroller x already applied, so each fling step scrolls only by the difference from the
	 * previous step.
	 */
	private int mLastFlingX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidation starts again at the first row, while onChanged above keeps the current
			// scroll position.
			mFirstPosition = 0;
			mFirstLeft = 0;
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling. Returning true keeps the detector following the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a 10px drag to the left
				// gives 10 and moves mFirstLeft from 0 to -10: the rows follow the finger.
				scrollByPixels((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// The velocity is negated so the scroller's x has the same sign as a scroll
				// distance; a fling to the right yields negative steps that raise mFirstLeft. The
				// half-range bounds leave the ends to fill(), which clamps them.
				mScroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are added in adapter order starting at mFirstPosition, so child
						// index i is position mFirstPosition + i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself until the scroller reports the fling as finished, or until onDown
			// forces it to finish.
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				scrollByPixels(x - mLastFlingX);
				mLastFlingX = x;
				post(this);
			}
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mFirstPosition = 0;
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private int childHeightSpec() {
		// The height inside the padding, as AT_MOST, so rows may be shorter than the list. It is 0
		// before the first layout.
		return MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
	}

	private View obtainView(int position, int heightSpec) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			// A row without layout params is as wide as its content and as tall as the list.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adds without requesting another layout, because this runs inside the layout pass.
		addViewInLayout(child, -1, lp, true);
		// Only a positive fixed width is exact. WRAP_CONTENT, MATCH_PARENT and 0 are all measured
		// unconstrained.
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures row 0 unconstrained and puts it back on the recycle queue, so the next fill()
		// can reuse it. resolveSize keeps the result within an AT_MOST limit.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// without a fixed height the list is as tall as its first row
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRecycled.offer(child);
			int height = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fill();
	}

	private void fill() {
		// Every child goes back to the queue, so each pass starts from an empty list of children.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.offer(getChildAt(i));
		}
		removeAllViewsInLayout();
		mDataChanged = false;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mFirstPosition = 0;
			mFirstLeft = 0;
			invalidate();
			return;
		}
		int count = mAdapter.getCount();
		// Keeps the first position inside the data if the count shrank.
		mFirstPosition = Math.min(mFirstPosition, count - 1);
		int heightSpec = childHeightSpec();
		// The right limit in view coordinates, inside the right padding.
		int width = getWidth() - getPaddingRight();
		// drop rows that scrolled off the left, add rows that came in on the left
		while (mFirstPosition < count - 1) {
			// Each row is measured by adding it and then removing it again. The loop never passes
			// count - 1, so at least one row stays. Example: mFirstLeft -120 and rows 100 wide:
			// row 0 ends at -20 and is skipped, giving -20 and position 1; row 1 ends at 80 and
			// stops the loop.
			View first = obtainView(mFirstPosition, heightSpec);
			if (mFirstLeft + first.getMeasuredWidth() > 0) {
				removeViewInLayout(first);
				mRecycled.offer(first);
				break;
			}
			mFirstLeft += first.getMeasuredWidth();
			mFirstPosition++;
			removeViewInLayout(first);
			mRecycled.offer(first);
		}
		// Example: mFirstLeft 30 at position 2 with row 1 100 wide becomes position 1 and -70.
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition, heightSpec);
			mFirstLeft -= child.getMeasuredWidth();
			removeViewInLayout(child);
			mRecycled.offer(child);
		}
		// At the first row a positive offset is clamped, so row 0 starts at the left padding.
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		int x = getPaddingLeft() + mFirstLeft;
		int position = mFirstPosition;
		// The last row placed may run past the right edge.
		while (x < width && position < count) {
			View child = obtainView(position, heightSpec);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			position++;
		}
		// the last row stops at the right edge
		if (position == count && x < width && (mFirstPosition > 0 || mFirstLeft < 0)) {
			// The shift is the gap, limited by the total width hidden on the left. Example: width
			// 300, rows end at 250, mFirstLeft -20 at position 1, row 0 100 wide: shift is min(50,
			// 120) = 50. The refill gives position 0 at -70, and the rows then end exactly at 300.
			int shift = Math.min(width - x, -mFirstLeft + sumWidthBefore(mFirstPosition, heightSpec));
			if (shift > 0) {
				mFirstLeft += shift;
				fill();
				return;
			}
		}
		invalidate();
	}

	/**
	 * Measures each earlier row through obtainView and returns it to the queue, so the cost grows
	 * with the position.
	 */
	private int sumWidthBefore(int position, int heightSpec) {
		int sum = 0;
		for (int i = 0; i < position; i++) {
			View child = obtainView(i, heightSpec);
			sum += child.getMeasuredWidth();
			removeViewInLayout(child);
			mRecycled.offer(child);
		}
		return sum;
	}

	private void scrollByPixels(int dx) {
		if (dx == 0) {
			return;
		}
		// A positive dx moves the rows left.
		mFirstLeft -= dx;
		fill();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a sideways drag belongs to the list, not to the row under the finger
		boolean handled = mGesture.onTouchEvent(ev);
		// MOVE is handled only once onScroll fired, that is past the touch slop. The list then
		// keeps the parent from taking the gesture and takes the rest itself. DOWN is not
		// intercepted, so a row can still get a tap.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && handled) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached after an intercept, or when no row consumed the touch.
		return mGesture.onTouchEvent(event);
	}
}
