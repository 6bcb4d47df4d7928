/*
 * Enables static transformations, so Gallery asks getChildStaticTransformation for a matrix for
 * each child when drawing. That matrix comes from a 3D Camera: it turns the child about its
 * vertical axis and pushes it back according to how far its centre is from the middle of the
 * gallery.
 */
package com.welvonor.eopen.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover-flow Gallery: the picture in the middle faces the viewer, the ones beside it turn away
 * and recede the further they are from the middle.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = -120;

	private final Camera mCamera = new Camera();

	public GalleryFlow(Context context) {
		this(context, null);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int rotation = 0;
		if (childWidth > 0 && childCenter != getCenterOfCoverflow()) {
			// 60 degrees for each child width of offset, clamped to ±60: a 100 px child whose
			// centre is 50 px left of the middle gets +30.
			rotation = (int) (((float) (getCenterOfCoverflow() - childCenter) / childWidth) * MAX_ROTATION);
			rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, 100f);
		// Every child is pushed 100 back, plus up to 120 more at full rotation; 30 degrees adds 30
		// / 60 * 120 = 60.
		mCamera.translate(0, 0, Math.abs(rotation) / (float) MAX_ROTATION * -MAX_ZOOM);
		mCamera.rotateY(rotation);
		mCamera.getMatrix(matrix);
		// Moving the centre to the origin and back makes the camera's turn happen about the
		// child's centre instead of its top-left corner.
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		mCamera.restore();
		return true;
	}
}
