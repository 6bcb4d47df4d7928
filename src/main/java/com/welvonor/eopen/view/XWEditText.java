/*
 * An EditText that asks its parent view to stop intercepting touches on press and drag, so a
 * scrolling container does not take over gestures that start inside the field. All other editing
 * behaviour comes from EditText.
 */
package com.welvonor.eopen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class XWEditText extends EditText{

	private XWEditText editText = this;
	
	public XWEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XWEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XWEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // keep the parent from stealing the touch while pressing or dragging inside the field
        if (event.getAction() == MotionEvent.ACTION_DOWN){ 
        	getParent().requestDisallowInterceptTouchEvent(true);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
        	getParent().requestDisallowInterceptTouchEvent(true);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
        	
        }

		// The parent request does not consume the event, so EditText still handles it and focus,
		// cursor placement and selection keep working.
		return super.onTouchEvent(event);
	}
	
}
