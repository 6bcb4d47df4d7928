/*
 * Keeps the picture's placement as a scale plus a top-left offset (mScale, mX, mY), and apply
 * turns them into the image matrix. Touch events feed two detectors. The ScaleGestureDetector
 * zooms around the pinch focus. The GestureDetector drags on scroll and starts a FlingAnimation on
 * fling. Both zoom and move clamp the offset, apply the matrix and then notify the listener. reset
 * fits and centres the picture; it runs from layout, and from setting a drawable once the view has
 * a width. Animations run through mFrame, which posts itself each frame while the current
 * animation keeps returning true.
 */
package com.welvonor.eopen.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user can zoom with two fingers, drag with one, and fling. The picture
 * first fits the view; it never shrinks below that, nor grows past five times it. A fling runs a
 * FlingAnimation one frame at a time. Changes are reported to the GestureImageViewListener.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 5f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scale at which the whole picture fits the view, set by reset; it is the lower zoom bound,
	 * and MAX_SCALE times it is the upper one.
	 */
	private float mFitScale = 1f;
	private float mScale = 1f;
	/**
	 * Top-left corner of the scaled picture, in view pixels.
	 */
	private float mX, mY;
	/**
	 * False until reset has fitted the current drawable, so the next layout fits it even when the
	 * size has not changed.
	 */
	private boolean mLaidOut;

	private GestureImageViewListener mListener;
	/**
	 * The one running animation; replacing or clearing it stops the previous one at its next
	 * frame.
	 */
	private Animation mAnimation;
	/**
	 * Time of the last frame, so each update gets the milliseconds elapsed since then.
	 */
	private long mLastFrame;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch clears mAnimation, which stops a running fling at its next frame.
				mAnimation = null;
				if (mListener != null) {
					mListener.onTouch(e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored during a pinch, so the two gestures don't both move the
				// picture.
				if (!mScaleDetector.isInProgress()) {
					// distanceX and distanceY run from the newer touch point back to the older
					// one, so negating them makes the picture follow the finger.
					move(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float dx, float dy) {
						// Fling steps pass through the same clamping as drags, so a fling stops at
						// the picture's edges.
						move(dx, dy);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}
		});
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		mListener = listener;
	}

	public float getScale() {
		return mScale;
	}

	/** Runs the animation once a frame until its update returns false. */
	public void animationStart(Animation animation) {
		mAnimation = animation;
		// Starting the clock here makes the first update's elapsed time about one frame.
		mLastFrame = SystemClock.uptimeMillis();
		postOnAnimation(mFrame);
	}

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			Animation animation = mAnimation;
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			boolean more = animation.update(GestureImageView.this, now - mLastFrame);
			mLastFrame = now;
			// Reposts only while this animation is still current; if a touch or another
			// animationStart replaced it, this loop ends and leaves the new one alone.
			if (more && mAnimation == animation) {
				postOnAnimation(this);
			} else if (mAnimation == animation) {
				mAnimation = null;
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || !mLaidOut) {
			reset();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mLaidOut = false;
		// Before the first layout the width is 0, and onLayout does the fit instead.
		if (getWidth() > 0) {
			reset();
		}
	}

	private void reset() {
		Drawable d = getDrawable();
		// With no drawable of known size, or no width yet, there is nothing to fit and mLaidOut
		// stays false.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		mLaidOut = true;
		// E.g. a 1000x500 view and a 2000x2000 picture give min(0.5, 0.25) = 0.25, showing it
		// 500x500 with mX = 250 and mY = 0.
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mScale = mFitScale;
		mX = (getWidth() - d.getIntrinsicWidth() * mScale) / 2f;
		mY = (getHeight() - d.getIntrinsicHeight() * mScale) / 2f;
		apply();
	}

	private void zoom(float factor, float focusX, float focusY) {
		// The scale is clamped first and factor recomputed from it, so the point under the focus
		// stays put; e.g. at mScale 1 with fit 1, factor 8 becomes 5, and a focus 100 px right of
		// mX ends 500 px right of it.
		float scale = Math.max(mFitScale, Math.min(mFitScale * MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mX = focusX - (focusX - mX) * factor;
		mY = focusY - (focusY - mY) * factor;
		mScale = scale;
		clamp();
		apply();
		if (mListener != null) {
			mListener.onScale(mScale);
		}
	}

	private void move(float dx, float dy) {
		mX += dx;
		mY += dy;
		clamp();
		apply();
		if (mListener != null) {
			mListener.onPosition(mX, mY);
		}
	}

	// the picture may not leave a gap at an edge it covers; a side smaller than the view stays centred
	private void clamp() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float w = d.getIntrinsicWidth() * mScale;
		float h = d.getIntrinsicHeight() * mScale;
		// E.g. in a view 1000 wide, a picture 1500 wide may have mX from -500 to 0, while one 800
		// wide sits at mX = 100.
		mX = w <= getWidth() ? (getWidth() - w) / 2f : Math.max(getWidth() - w, Math.min(0, mX));
		mY = h <= getHeight() ? (getHeight() - h) / 2f : Math.max(getHeight() - h, Math.min(0, mY));
	}

	private void apply() {
		// Scale first, then translate, so mX and mY stay in unscaled view pixels.
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mX, mY);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pinch detector sees each event first, so its isInProgress is already up to date when
		// onScroll checks it.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// keep a pager from paging while the zoomed picture can still move
			getParent().requestDisallowInterceptTouchEvent(mScale > mFitScale);
		}
		// Consuming every event keeps the rest of each gesture coming to this view.
		return true;
	}
}
