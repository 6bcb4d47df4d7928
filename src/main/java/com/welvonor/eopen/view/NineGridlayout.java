/*
 * Shows at most nine pictures in a grid. setImagesData keeps one image view per picture, reusing
 * or removing views, tags each with its index and starts loading its thumbnail. onMeasure and
 * onLayout place the views as squares a third of the inner width, with a gap between them. A click
 * reads the tag and opens the preview at that index.
 */
package com.welvonor.eopen.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvonor.eopen.bean.PicBean;

/**
 * Shows up to nine pictures of a story in a grid: three to a row, or two to a row when there are
 * four. A tap on a picture opens PhotoPreviewActivity at that picture, with the same extras the
 * single-picture view sends ("pics", "position", "save").
 */
public class NineGridlayout extends ViewGroup {

	private static final String PREVIEW = "com.welvonor.eopen.PhotoPreviewActivity";

	private List<PicBean> list = new ArrayList<PicBean>();
	/**
	 * The context from setImagesData, used to start the preview. The view's own context is used
	 * until it is set.
	 */
	private Context context;
	private int gap;
	/**
	 * 2 when there are exactly four pictures, otherwise 3. The cell size is always a third of the
	 * width, so four pictures form a 2×2 block and leave the right third empty.
	 */
	private int columns = 3;

	public NineGridlayout(Context context) {
		this(context, null);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
	}

	public void setImagesData(List<PicBean> list, Context context) {
		this.context = context;
		// A null list counts as empty and leaves no children.
		this.list = list == null ? new ArrayList<PicBean>() : list;
		int count = Math.min(this.list.size(), 9);
		columns = count == 4 ? 2 : 3;
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < count) {
			CustomImageView image = new CustomImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(clickListener);
			addView(image);
		}
		for (int i = 0; i < count; i++) {
			CustomImageView image = (CustomImageView) getChildAt(i);
			// The index tag becomes the "position" extra when the picture is clicked.
			image.setTag(i);
			// Clears the old picture, so a reused view does not show it while the new thumbnail
			// loads.
			image.setImageDrawable(null);
			image.setImageUrl(this.list.get(i).getImg_thumb());
		}
		requestLayout();
	}

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context from = context != null ? context : getContext();
			Intent intent = new Intent();
			intent.setClassName(from, PREVIEW);
			// Sends the whole list, including any pictures past the ninth.
			intent.putExtra("pics", new ArrayList<PicBean>(list));
			intent.putExtra("position", (Integer) v.getTag());
			intent.putExtra("save", "save");
			if (!(from instanceof android.app.Activity)) {
				// Starting an activity from a context that is not an Activity needs a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			from.startActivity(intent);
		}
	};

	private int cellSize(int width) {
		// Always three cells and two gaps. Example: width 330, no padding, gap 15: (330 - 30) / 3
		// = 100.
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * 2) / 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit the grid takes the screen width.
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int cell = cellSize(width);
		int count = getChildCount();
		// Rounds up: 5 pictures in 3 columns make 2 rows, so with cells of 100 and a gap of 15 the
		// height is 2 × 100 + 15 = 215.
		int rows = (count + columns - 1) / columns;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Child i goes to column i % columns and row i / columns.
			int left = getPaddingLeft() + (i % columns) * (cell + gap);
			int top = getPaddingTop() + (i / columns) * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
