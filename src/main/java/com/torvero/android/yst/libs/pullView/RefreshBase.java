/*
 * A vertical LinearLayout with a hidden text header above a child view that the subclass builds.
 * onInterceptTouchEvent watches each gesture and takes it over once isReadyForPull is true and the
 * finger has moved down past the touch slop. onTouchEvent then updates the header text and, on
 * release, either starts refreshing or hides the header. While mRefreshing is set, no touch is
 * handled until onRefreshComplete clears it.
 */
package com.torvero.android.yst.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：在可刷新的视图(如ListView)顶部下拉超过一定距离后松开，显示"正在刷新"并回调OnRefreshListener，
 * 数据加载完后调用onRefreshComplete
 */
public abstract class RefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Finger travel is divided by this value, so the finger must move twice mRefreshDistance to
	 * reach the threshold.
	 */
	private static final float PULL_RATIO = 2.0f;

	protected T mRefreshableView;
	private TextView mHeaderView;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	private float mInitialY;
	private int mTouchSlop;
	/**
	 * 60dp in pixels. At density 2.0 this is 120 px, so the finger must travel 240 px. The header
	 * padding is a quarter of it, 30 px.
	 */
	private int mRefreshDistance;

	public RefreshBase(Context context) {
		this(context, null);
	}

	public RefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		int pad = mRefreshDistance / 4;
		mHeaderView.setPadding(pad, pad, pad, pad);
		mHeaderView.setVisibility(View.GONE);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// This is called from the superclass constructor, before the subclass's field initialisers
		// run, so it must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the child fill all the space left below the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 建立可刷新的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已在最顶部，可以下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 显示为刷新中并回调 */
	public void setRefreshing() {
		// Also calls the listener, so calling setRefreshing from code triggers onRefresh just as a
		// finished pull does.
		mRefreshing = true;
		mHeaderView.setText("正在刷新...");
		mHeaderView.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		mHeaderView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, nothing is intercepted, so the child scrolls normally.
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move counts (a positive delta) that exceeds the slop while the child
			// is at its top. Once set, the flag stays set for the rest of the gesture.
			if (!mBeingDragged && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the child; later events go to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing || !mBeingDragged) {
			return false;
		}
		// Halved distance from the ACTION_DOWN point. For example, a 150 px finger move gives a
		// pull of 75.
		float pulled = (event.getY() - mInitialY) / PULL_RATIO;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderView.setText(pulled >= mRefreshDistance ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			mBeingDragged = false;
			// Releasing at or beyond the threshold starts refreshing and keeps the header visible;
			// a shorter pull just hides the header.
			if (pulled >= mRefreshDistance) {
				setRefreshing();
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			mHeaderView.setVisibility(View.GONE);
			return true;
		default:
			// Other actions are consumed so the child does not receive part of the gesture.
			return true;
		}
	}
}
