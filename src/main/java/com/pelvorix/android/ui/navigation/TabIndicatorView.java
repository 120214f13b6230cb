/*
 * Draws a two-tab indicator made of a 1 dp underline across the full width, a half-width highlight
 * that slides with the page position and scroll offset, and a second highlight rect whose left
 * edge stays at 0 while its right edge trails one tab width behind. updatePosition only stores the
 * values and invalidates the view, and all geometry is worked out in onDraw. The rects are created
 * on the first draw and recreated when the view's size changes.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.pop.R;

import app.filetask.DensityUtil;

public class TabIndicatorView extends View {
    Paint backgroundPaint;
    Paint indicatorPaint;
    Rect indicatorRect;
    Rect previousRect;
    Rect underlineRect;
    /**
     * -1 until the first draw, so any real size counts as a change.
     */
    int viewWidth;
    int viewHeight;
    int tabWidth;
    int position;
    /**
     * Fraction of the way toward the next tab, added to position when placing the highlight.
     */
    float positionOffset;

    public TabIndicatorView(Context context) {
        super(context);
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.position = 0;
        this.positionOffset = 0f;
        this.initPaints();
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.position = 0;
        this.positionOffset = 0f;
        this.initPaints();
    }

    public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.position = 0;
        this.positionOffset = 0f;
        this.initPaints();
    }

    private void initPaints() {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(ThemeManager.getInstance().getColor(R.color.tab_indicator_background));
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setColor(ThemeManager.getInstance().getColor(R.color.tab_indicator_color));
    }

    /**
     * Only records the values and requests a redraw; the pixel positions are worked out in onDraw.
     */
    public void updatePosition(int position, float positionOffset) {
        try {
            this.position = position;
            this.positionOffset = positionOffset;
            this.invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is computed on the first draw, when the size is known, and again whenever the
        // size changes.
        if (this.indicatorRect == null || this.viewWidth != this.getWidth() || this.viewHeight != this.getHeight()) {
            this.viewWidth = this.getWidth();
            this.viewHeight = this.getHeight();
            // Always splits the width into two tabs, so a width of 720 gives tabs of 360 pixels.
            this.tabWidth = this.viewWidth / 2;
            this.indicatorRect = new Rect();
            this.indicatorRect.left = 0;
            this.indicatorRect.top = 0;
            this.indicatorRect.bottom = this.viewHeight;
            this.indicatorRect.right = this.tabWidth;
            this.previousRect = new Rect();
            this.previousRect.left = 0;
            this.previousRect.top = 0;
            this.previousRect.bottom = this.viewHeight;
            this.previousRect.right = 0;
            int lineHeight = DensityUtil.dipToPx(this.getContext(), 1f);
            // The underline is 1 dp tall, converted to pixels, along the bottom edge.
            this.underlineRect = new Rect(0, this.viewHeight - lineHeight, this.viewWidth, this.viewHeight);
        }

        // Slide the indicator by the current page and its scroll offset.
        int left = ((int) (this.tabWidth * (this.position + this.positionOffset)));
        this.indicatorRect.left = left;
        this.indicatorRect.right = left + this.tabWidth;
        // Only the right edge moves, to one tab width left of the highlight, while the left edge
        // stays at 0.
        this.previousRect.right = this.indicatorRect.left - this.tabWidth;
        // The underline is drawn first, so both highlight rects paint over it.
        canvas.drawRect(this.underlineRect, this.backgroundPaint);
        canvas.drawRect(this.indicatorRect, this.indicatorPaint);
        canvas.drawRect(this.previousRect, this.indicatorPaint);
    }
}
