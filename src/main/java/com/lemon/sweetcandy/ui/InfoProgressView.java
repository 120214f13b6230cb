/*
 * Draws a circular progress ring sized to the smaller side of the view and, while pressed, a faint
 * filled disc. setProgress clamps a percent and turns it into a sweep angle, onSizeChanged
 * computes the arc bounds and circle, and onDraw paints from them. Touch handling only tracks the
 * pressed highlight and leaves clicks to the base View. The view must be clickable for the
 * highlight to appear.
 */
package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.filetask.DisplayUtils;

/**
 * 主要在InfoCycleView中被调用的控件
 * 他是用于显示圆形进度条、点击时显示的背景等
 */
public class InfoProgressView extends View {
    private Context context;
    private RectF arcBounds;
    private Paint paint;
    private int strokeWidth;
    private float sweepAngle;
    private int progressPercent;
    private boolean pressed;
    /**
     * Extra margin in pixels that a finger may move outside the view before the highlight drops.
     */
    private int touchSlop;

    private int centerX;
    private int centerY;
    private float radius;

    public InfoProgressView(Context context) {
        this(context, null);
    }

    public InfoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        strokeWidth = DisplayUtils.dpToPx(context, 2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    public void setProgress(int progress) {
        // Clamps to 0 through 100, and turns values 97 to 99 into 97. So 98 draws 349.2 degrees,
        // only 100 closes the ring, and 50 gives 180 degrees.
        if (progress <= 0) {
            progress = 0;
        } else if (progress >= 100) {
            progress = 100;
        } else if (progress <= 1) {
            progress = 1;
        } else if (progress >= 97) {
            progress = 97;
        }
        progressPercent = progress;
        sweepAngle = progressPercent * 3.6f;
        // postInvalidate lets setProgress be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // The style is reset on every draw because the pressed branch leaves the paint in FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        // Draws the full white arc clockwise from 12 o'clock, then the dim track starting where
        // that arc ends.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
        paint.setColor(0x66FFFFFF); // 40% white
        canvas.drawArc(arcBounds, -90 + sweepAngle, 360f, false, paint);
        if (pressed) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x1FFFFFFF);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Coordinates are view-local, and slop widens every edge.
     */
    private boolean isWithinBounds(int x, int y, int slop) {
        return (x >= -slop && y >= -slop && x < getWidth() + slop && y < getHeight() + slop);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc is inset by half the stroke so the stroke is not clipped. Example: a 120 by 100
        // view with a 6 px stroke gives bounds 3 to 97, center 50 and radius 47, which matches the
        // arc's centerline.
        int halfStrokeWidth = strokeWidth >> 1;
        int size = w > h ? h : w;
        arcBounds.left = halfStrokeWidth;
        arcBounds.top = halfStrokeWidth;
        arcBounds.right = size - halfStrokeWidth;
        arcBounds.bottom = size - halfStrokeWidth;

        centerX = centerY = size >> 1;

        radius = centerX - halfStrokeWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without clickable base handling nothing is tracked and the event is not consumed.
        if (!super.onTouchEvent(event)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A move beyond the bounds plus touch slop drops the highlight, and moving back
                // does not restore it.
                if (pressed && !isWithinBounds(x, y, touchSlop)) {
                    pressed = false;
                    invalidate();
                }
                break;
        }
        return true;
    }
}
