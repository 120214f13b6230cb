/*
 * Sizes a ViewPager to its content: each child is measured with the given width and an unbounded
 * height, and the pager is then forced to exactly the largest width and height found.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ESViewPager extends ViewPager {

	public ESViewPager(Context context) {
		super(context);
	}

	public ESViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Size the pager to its largest child.
		int maxHeight = 0;
		int maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// An unspecified height lets each child report its natural height; with no children
			// both sizes are 0.
			v.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int newHeight = v.getMeasuredHeight();
			int newWidth = v.getMeasuredWidth();
			maxHeight = newHeight > maxHeight ? newHeight : maxHeight;
			maxWidth = newWidth > maxWidth ? newWidth : maxWidth;
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
				MeasureSpec.EXACTLY);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
				MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		return;

	}

}
