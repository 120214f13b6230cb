/*
 * Wraps another drawable and spins it about a pivot given as fractions of its bounds, serving as
 * an Animatable loading icon. start schedules run through the drawable callback. Each run sets the
 * angle from the time elapsed since start, redraws and schedules itself again 150 ms later, until
 * stop unschedules it.
 */
package com.pelvorix.android.ui.addressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class RotatingDrawable extends Drawable implements Animatable, Runnable {

    private Drawable drawable;
    private int frameInterval;
    private int angle;
    private int framesPerRevolution;
    private long startTime;
    private float pivotX;
    private float pivotY;
    private boolean running = false;

    /**
     * @param myPivotX
     *            Pivot point as a fraction of the drawable's width (0..1).
     * @param myPivotY
     *            Pivot point as a fraction of the drawable's height (0..1).
     */
    public RotatingDrawable(Drawable myDrawable, float myPivotX, float myPivotY) {
        super();
        drawable = myDrawable;
        // 12 frames of 150 ms make one revolution every 1800 ms.
        frameInterval = 150;
        framesPerRevolution = 12;
        pivotX = myPivotX;
        pivotY = myPivotY;
        startTime = -1;
        angle = 0;
    }


    public void draw(Canvas canvas) {
        int sc = canvas.save();

        Drawable mDrawable = this.drawable;
        Rect b = mDrawable.getBounds();
        int dWidth = b.right - b.left;
        int dHeight = b.bottom - b.top;
        // While stopped, the image is drawn upright.
        canvas.rotate(running ? angle : 0,
                b.left + dWidth * pivotX, b.top + dHeight * pivotY);

        mDrawable.draw(canvas);
        canvas.restoreToCount(sc);
    }

    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getOpacity() {
        return drawable.getOpacity();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The bounds are passed to the wrapped drawable, whose bounds draw reads to place the pivot.
     */
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawable.setBounds(bounds);
    }


	public void run() {
		long elapsed = (SystemClock.uptimeMillis() - startTime);
		// The angle comes from elapsed time rather than a frame count, so late frames do not slow
		// the spin: 450 ms gives 450 / 1800 * 360 = 90 degrees. It keeps growing past 360, which
		// rotate accepts.
		angle = (int) (elapsed * 1.0f / (frameInterval * framesPerRevolution) * 360.0f);
		invalidateSelf();
		// Removing any pending run before scheduling the next keeps a single chain of callbacks.
		unscheduleSelf(this);
		scheduleSelf(this, SystemClock.uptimeMillis() + frameInterval);
	}

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        angle = 0;
        // Unscheduling first means a second start restarts the chain instead of adding another
        // one.
        unscheduleSelf(this);
        scheduleSelf(this, startTime + frameInterval);
    }

    public void stop() {
        // angle is left as it is, but draw ignores it once running is false.
        running = false;
        unscheduleSelf(this);
    }

}
