package com.welvonor.eopen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb, green with the thumb on the right when
 * checked, grey with the thumb on the left when not. A click toggles it and reports the change to
 * the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float trackHeight = Math.min(height, width / 1.6f);
		top += (height - trackHeight) / 2f;
		float radius = trackHeight / 2f;
		mRect.set(left, top, left + width, top + trackHeight);
		mPaint.setColor(isChecked() ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float inset = trackHeight / 15f;
		float cx = isChecked() ? left + width - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
