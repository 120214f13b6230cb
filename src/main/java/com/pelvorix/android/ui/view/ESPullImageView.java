/*
 * An ImageView that draws a mask bitmap and then a colour bitmap on top of it, filled from the
 * bottom up in proportion to a progress fraction. setProgress caps the value, loads the images
 * once, and asks for a redraw. onDraw layers both bitmaps, unscaled at the top-left corner, over
 * the ImageView's own content.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

public class ESPullImageView extends ImageView {

	/**
	 * The fraction of the drawing height that is filled; 1 means full.
	 */
	private double progress = 0;

	private Drawable fillDrawable;
	private Drawable maskDrawable;

	public ESPullImageView(Context context) {
		super(context);
	}

	public ESPullImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ESPullImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Bitmap fillBitmap;
	private Bitmap maskBitmap;

	public void setProgress(double p) {
		// A value above 1 is capped at 1 and ignored when already full; there is no lower bound.
		if (p > 1) {
			if (progress == 1)
				return;
			p = 1;
		}
		this.progress = p;

		// Each image loads once, on the first setProgress call.
		if (fillDrawable == null) {
			fillDrawable = ThemeManager.getInstance().getDrawable(R.drawable.icon_color);
		}

		if (maskDrawable == null) {
			maskDrawable = ThemeManager.getInstance().getDrawable(R.drawable.icon_mask);
		}
		if(fillBitmap == null) {
			fillBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon_color);
		}
		
		if(maskBitmap == null) {
			maskBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon_mask);
		}

		// postInvalidate lets setProgress be called from any thread.
		postInvalidate();
	}
	
	private Rect drawRect = new Rect();
	private Rect clipRect = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		try {
			
			// Until setProgress has run, only the ImageView's own drawing appears.
			if (maskBitmap == null || fillBitmap == null)
				return;
			canvas.drawBitmap(maskBitmap, 0, 0, null);
	
			this.getDrawingRect(drawRect);
			
			// fill from the bottom up to the current progress
			clipRect.set(drawRect.left, (int) 
					(drawRect.bottom - (drawRect.bottom - drawRect.top) * progress)
					, drawRect.right, drawRect.bottom);
			canvas.save();
			canvas.clipRect(clipRect);
			canvas.drawBitmap(fillBitmap, 0, 0, null);
			canvas.restore();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
