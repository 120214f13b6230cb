/*
 * A LinearLayout that catches any Throwable raised while drawing its children and prints its stack
 * trace instead of passing it on.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ESLinearLayout extends LinearLayout {

	public ESLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ESLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ESLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Catching Throwable also covers Errors, so a failing frame leaves the children partly
		// drawn.
		try {
			super.dispatchDraw(canvas);
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

}
