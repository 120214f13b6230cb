package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A bar filled from the left by the share of space a row takes (0 to 1).
 */
public class UsageImageView extends ImageView {
	private final Paint track = new Paint();
	private final Paint fill = new Paint();
	private float rate;

	public UsageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.track.setColor(0xFFE0E0E0);
		this.fill.setColor(0xFF1E88E5);
	}

	public void setRate(float rate) {
		this.rate = Math.max(0f, Math.min(1f, rate));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), this.track);
		canvas.drawRect(0, 0, getWidth() * this.rate, getHeight(), this.fill);
	}
}
