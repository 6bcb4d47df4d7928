/*
 * Keeps the tags in a list and shows them as chips. add() only queues a tag; drawTags() must
 * follow for it to appear, and each call rebuilds one chip per tag. A chip click removes its tag
 * from the list, redraws and then tells the listener. The overridden removeAllViews clears the
 * list too, while drawTags clears only the views.
 */
package com.welvonor.eopen.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the chosen tags as chips that wrap into rows. add() queues a tag and drawTags() shows the
 * queue; tapping a chip's "×" removes that tag and reports it with its index to the
 * OnTagDeleteListener. removeAllViews() also forgets the tags.
 */
public class TagCloudLinkView extends FlowLayout {

	public interface OnTagDeleteListener {
		void onTagDeleted(Tag tag, int position);
	}

	/**
	 * The single record of the tags; chips are recreated from it and hold no state of their own.
	 */
	private final List<Tag> mTags = new ArrayList<Tag>();
	private OnTagDeleteListener mDeleteListener;

	public TagCloudLinkView(Context context) {
		super(context);
	}

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void add(Tag tag) {
		mTags.add(tag);
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		mDeleteListener = listener;
	}

	@Override
	public void removeAllViews() {
		mTags.clear();
		super.removeAllViews();
	}

	public void drawTags() {
		// super, so the tag list survives the redraw.
		super.removeAllViews();
		int pad = dp(6);
		for (int i = 0; i < mTags.size(); i++) {
			final Tag tag = mTags.get(i);
			TextView chip = new TextView(getContext());
			chip.setText(tag.getText() + "  ×");
			chip.setTextColor(Color.WHITE);
			chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			chip.setGravity(Gravity.CENTER);
			chip.setPadding(pad * 2, pad, pad * 2, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.rgb(0xF9, 0x3F, 0x25));
			bg.setCornerRadius(dp(14));
			chip.setBackgroundDrawable(bg);
			chip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is read before removal, so the listener gets the tag's old
					// position. Tag defines no equals, so indexOf and remove match the same
					// object, and if one object was added twice the first entry goes.
					int index = mTags.indexOf(tag);
					mTags.remove(tag);
					// Redraws before notifying, so the listener already sees the remaining chips.
					drawTags();
					if (mDeleteListener != null) {
						mDeleteListener.onTagDeleted(tag, index);
					}
				}
			});
			MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Half a pad on each side makes a full pad between neighbouring chips.
			lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
			addView(chip, lp);
		}
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
