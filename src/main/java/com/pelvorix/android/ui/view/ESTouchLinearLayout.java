/*
 * A layout that fires its click listener when a finger goes down anywhere inside it, including
 * over children, because the check runs in onInterceptTouchEvent before the children see the
 * event.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.OnClickListener;

public class ESTouchLinearLayout extends ESLinearLayout {

	
	public ESTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ESTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ESTouchLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Kept here instead of being passed to View, so the usual click on release never fires.
	 */
	private OnClickListener clickListener = null;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(clickListener != null) {
				clickListener.onClick(this);
			}
		}
		// Interception still returns what LinearLayout decides, so the children get the rest of
		// the gesture.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

}
