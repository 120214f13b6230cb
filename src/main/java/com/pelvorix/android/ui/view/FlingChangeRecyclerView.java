/*
 * Scales fling velocities by a settable factor before RecyclerView handles them.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/*
	Scales the fling velocity to speed up or slow down scrolling.
 */
public class FlingChangeRecyclerView extends RecyclerView {

	/**
	 * 1.0 leaves flings unchanged.
	 */
	private double flingScale = 1.0;

	public FlingChangeRecyclerView(Context context) {
		super(context);
	}

	public FlingChangeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlingChangeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		// With scale 0.5, a velocity of 3000 becomes 1500; the product is truncated to int.
		return super.fling((int)(velocityX * flingScale), (int)(velocityY * flingScale));
	}

	public void setFlingScale(double value) {
		flingScale = value;
	}
}
