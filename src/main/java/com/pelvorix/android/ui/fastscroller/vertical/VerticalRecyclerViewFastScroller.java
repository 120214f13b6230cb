/*
 * Vertical fast scroller that converts between scroll progress and the handle's Y through one
 * shared ThresholdProvider range. createCalculators builds that range from the bar's position and
 * height, and setBounds replaces both calculators with an explicit range. moveHandleToProgress
 * does nothing until a position calculator exists. It reveals the scroller on nonzero progress,
 * centres the handle on the computed position and clamps its top. The base class obtains the
 * progress source through getScrollProgressCalculator.
 */
package com.pelvorix.android.ui.fastscroller.vertical;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.filetask.FastScrollerBase;
import app.filetask.HandlePositionCalculator;
import app.filetask.ProgressSource;
import app.filetask.ThresholdProvider;
import app.filetask.TouchProgressSource;
import app.filetask.VerticalProgressSource;

public class VerticalRecyclerViewFastScroller extends FastScrollerBase {

	private TouchProgressSource progressCalculator;
	private HandlePositionCalculator positionCalculator;
	
	private int topOffset;
	
	public VerticalRecyclerViewFastScroller(Context context)
	{
		this(context, null);
	}
	
	public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// The minimum top padding is read in pixels once, at construction.
		topOffset = getResources().getDimensionPixelSize(R.dimen.vertical_fastscroller_min_top_padding);
	}
	
	@Override
	protected void createCalculators() {
		// Both calculators share one range, which ends half a handle height before ViewCompat.getY(bar) plus
		// the bar height. For example, 0 with a 1000 bar and 40 handle gives 0..980.
		ThresholdProvider tp = new ThresholdProvider(
				ViewCompat.getY(bar),
				ViewCompat.getY(bar) + bar.getHeight() - handle.getHeight() / 2);
		
		TouchProgressSource pc = new VerticalProgressSource(tp);
		progressCalculator = pc;
		positionCalculator = new HandlePositionCalculator(tp);
	}
	
	@Override
	public void moveHandleToProgress(float progress)
	{
		if(positionCalculator != null)
		{
			// Progress of exactly 0 never reveals a hidden scroller.
			if(progress != 0 && getVisibility() != View.VISIBLE)
			{
				setVisibility(View.VISIBLE);
				
				if(visibilityListener != null)
				{
					// The 0 passed here equals View.VISIBLE.
					visibilityListener.onVisibilityChanged(0);
				}
			}
			
			float dy = positionCalculator.getPosition(progress);
			int half = handle.getHeight() / 2;
			// Subtracting half the handle height centres it on the position. For example, position
			// 500 with a 40 px handle gives 480.
			dy -= half;
			// keep the handle below the top offset where the theme requires it
			if (ThemeManager.getInstance().needsTopOffset() && topOffsetEnabled) {
				// Takes the larger of dy and topOffset; the other branch floors dy at 0 instead.
				dy = dy > topOffset ? dy : topOffset;
			} else {
				dy = dy > 0 ? dy : 0;
			}

			ViewCompat.setY(handle, dy);
		}
	}
	
	/**
	 * Replaces both calculators with one range, so progress and handle position stay consistent
	 * until createCalculators builds them again.
	 */
	public void setBounds(float y1, float y2)
	{
		ThresholdProvider tp = new ThresholdProvider(y1, y2);
		progressCalculator = new VerticalProgressSource(tp);
		positionCalculator = new HandlePositionCalculator(tp);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.vertical_fastscroller_layout;
	}
	
	@Override
	protected ProgressSource getScrollProgressCalculator()
	{
		return progressCalculator;
	}
}
