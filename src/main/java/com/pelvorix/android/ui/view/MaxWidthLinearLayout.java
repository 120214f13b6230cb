/*
 * Measures as a normal LinearLayout, then, when maxWidth or maxHeight is positive, caps that
 * dimension. It then re-measures the children against the capped specs and adopts the capped size.
 * A global switch in EsLayoutConfig skips the capping entirely. Any value of zero or less means no
 * limit, and the setters do not request a new layout.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.esclasses.EsLayoutConfig;

public class MaxWidthLinearLayout extends LinearLayout {
	private int maxWidth = -1;
	private int maxHeight = -1;

	public MaxWidthLinearLayout(Context context) {
		super(context);
	}

	public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	@Override
	protected void onMeasure(int width, int height) {
		super.onMeasure(width, height);

		if (EsLayoutConfig.isMaxSizeDisabled()) {
			return;
		}

		boolean wrap = false;
		if (this.maxWidth > 0 || this.maxHeight > 0 ) {
			wrap = true;
		}

		// Starting from AT_MOST of the size just measured keeps the dimension without a limit
		// unchanged when children are measured again.
		if (wrap) {
			width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
			height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		}

		if (this.maxWidth > 0) {
			// A limit caps the measured size, so smaller content keeps its size; EXACTLY lets
			// match_parent children fill it.
			width = MeasureSpec.makeMeasureSpec(Math.min(this.maxWidth, getMeasuredWidth()), MeasureSpec.EXACTLY);
		} 
		if (this.maxHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(Math.min(this.maxHeight, getMeasuredHeight()), MeasureSpec.EXACTLY);
		}

		// For example, maxWidth 300 with a measured width of 500 gives width 300, while a measured
		// width of 200 stays 200. The children are measured again so they fit, then this view
		// takes the spec sizes.
		if (wrap) {
			this.measureChildren(width, height);
			this.setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
		}
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
