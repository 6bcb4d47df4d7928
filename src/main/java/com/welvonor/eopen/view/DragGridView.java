/*
 * dispatchTouchEvent records each touch and, when a press lands on a cell, posts mLongPress;
 * moving past the touch slop first cancels it. Once startDrag has captured the cell into
 * mDragBitmap, every touch goes to onDragEvent instead of the grid. dispatchDraw then paints that
 * bitmap under the finger, and hideDragCell keeps the cell at mDragPosition invisible after each
 * layout.
 */
package com.welvonor.eopen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A grid whose cells can be reordered: a long press lifts a cell, which then follows the finger.
 * Each time it passes over another cell, OnChanageListener.onChange(from, to) reports the move (the
 * listener reorders its data) and the lifted cell takes the new position; lifting the finger after
 * such a move calls stopMove(). The grid is as tall as all of its rows.
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		public void onChange(int from, int to);

		public void stopMove();
	}

	private OnChanageListener onChanageListener;
	private final int mTouchSlop;
	private final Paint mPaint = new Paint();

	/**
	 * Set to the target cell before onChange is called, so it follows the lifted item through each
	 * move.
	 */
	private int mDragPosition = INVALID_POSITION;
	private boolean mMoved;
	private Bitmap mDragBitmap;
	private float mDownX, mDownY, mX, mY;
	/**
	 * Where the finger grabbed the cell, so that spot stays under the finger while dragging.
	 */
	private int mOffsetX, mOffsetY;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setAlpha(0xCC);
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 lets the grid measure all of its rows, even inside a
		// scroll view; the shift keeps the size within the bits a MeasureSpec holds.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mX = ev.getX();
			mDownY = mY = ev.getY();
			mDragPosition = pointToPosition((int) mDownX, (int) mDownY);
			if (mDragPosition != INVALID_POSITION) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mX = ev.getX();
			mY = ev.getY();
			// Only before a drag starts: moving more than the slop cancels the pending long press,
			// so a scroll never becomes a drag.
			if (mDragBitmap == null && (Math.abs(mX - mDownX) > mTouchSlop || Math.abs(mY - mDownY) > mTouchSlop)) {
				removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			break;
		}
		// While dragging, the event is consumed here and the grid's own scrolling and click
		// handling never see it.
		if (mDragBitmap != null) {
			return onDragEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
		// A cell that is not laid out or has zero size cannot be captured, so the press stays an
		// ordinary touch.
		if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
			return;
		}
		mMoved = false;
		mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(mDragBitmap));
		mOffsetX = (int) mDownX - cell.getLeft();
		mOffsetY = (int) mDownY - cell.getTop();
		if (getParent() != null) {
			// Keeps a parent scroll view from taking over the drag gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// the press that started the drag is not a click
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		// super is called directly because mDragBitmap is already set, and the override would send
		// the cancel to onDragEvent and end the drag.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		hideDragCell();
		invalidate();
	}

	private boolean onDragEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition((int) mX, (int) mY);
			// Between cells pointToPosition gives INVALID_POSITION and the position is kept;
			// dragging from 2 across 3 to 4 reports onChange(2, 3), then onChange(3, 4).
			if (to != INVALID_POSITION && to != mDragPosition) {
				int from = mDragPosition;
				mDragPosition = to;
				mMoved = true;
				if (onChanageListener != null) {
					onChanageListener.onChange(from, to);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragBitmap = null;
			mDragPosition = INVALID_POSITION;
			hideDragCell();
			invalidate();
			// A long press released without crossing a cell reports nothing.
			if (onChanageListener != null && mMoved) {
				onChanageListener.stopMove();
			}
			break;
		}
		return true;
	}

	private void hideDragCell() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean dragged = mDragBitmap != null && getFirstVisiblePosition() + i == mDragPosition;
			getChildAt(i).setVisibility(dragged ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// After the listener reorders the data and the grid lays out again, a different child may
		// sit at mDragPosition, so hiding is redone after every layout.
		hideDragCell();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn over the children at the finger minus the grab offset, with the 0xCC alpha set
			// in the constructor.
			canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, mPaint);
		}
	}
}
