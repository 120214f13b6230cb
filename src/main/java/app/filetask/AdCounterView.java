/*
 * Draws a single "Ad N of M" label in white text with a shadow, sized exactly to its text and
 * pinned to the bottom-left of a RelativeLayout parent. The constructor reads a base text size and
 * margins from the LayoutConfig, then setAdCounter formats the text and calls updateLayout.
 * updateLayout rebuilds the paint, measures the text and writes width, height and margins into the
 * layout params. setExpanded recomputes size and margins from the base values and repeats that
 * layout step before redrawing.
 */
package app.filetask;
import com.elderix.sdk.cache.LayoutConfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

public class AdCounterView extends View {

    private final float mBaseTextSize;
    private Paint mPaint;
    private boolean mExpand;
    private float mTextSize;
    private int mOffsetX;
    private int mOffsetY;
    private float mFontOffsetY;
    private final int mLeftMargin;
    private final int mBottomMargin;
    private String mAdCounterText;

    public AdCounterView(Context context, int currentAdNumber, int totalAdNumber, LayoutConfig config) {
        super(context);
        mExpand = false;
        // Base size is 80% of the configured countdown text size; every later size is derived from
        // this value, never from the current one.
        mBaseTextSize = config.getDimension(LayoutConfig.LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE) * .8f;
        mLeftMargin = config.getDimension(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        mBottomMargin = config.getDimension(LayoutConfig.LayoutDimensionKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        setAdCounter(currentAdNumber, totalAdNumber);
    }

    private void updateLayout() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        mPaint.setShadowLayer(2.0F, 0.0F, 0.0F, Color.parseColor("#5c5c5c"));
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        Rect bounds = new Rect();
        // The view's width and height are set to exactly these text bounds, so the measured glyph
        // extents alone decide the view's size.
        mPaint.getTextBounds(mAdCounterText, 0, mAdCounterText.length(), bounds);

        // Used as the baseline y in onDraw, so the text is placed against the top of a view whose
        // height is this same bounds height.
        mFontOffsetY = bounds.height();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // On the first call there are no params yet, so new ones get bottom and left alignment
        // rules; later calls keep the existing rules and only resize.
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.width = bounds.width();
            lp.height = bounds.height();
        }
        lp.leftMargin = mOffsetX;
        lp.bottomMargin = mOffsetY;
        setLayoutParams(lp);
    }

    private void setAdCounter(int currentAdNumber, int totalAdNumber) {
        mTextSize = mBaseTextSize;
        mOffsetX = mLeftMargin;
        mOffsetY = mBottomMargin;

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale; for example (2, 3)
        // gives "Ad 2 of 3".
        mAdCounterText = String.format(Locale.ENGLISH, "Ad %d of %d", currentAdNumber, totalAdNumber);
        updateLayout();
    }

    public void setExpanded(boolean expanded) {
        // An unchanged state returns early, skipping the paint rebuild and re-layout.
        if (mExpand == expanded) {
            return;
        }

        // Example: base size 20.5 and margins 10 give size 41 and margins 20 when expanded;
        // collapsing applies scale 1 to the same bases, giving 20 (the int cast drops the
        // fraction) and 10.
        float scale = expanded ? 2.0F : 1.0F;
        mTextSize = (int) (mBaseTextSize * scale);
        mOffsetX = (int) (mLeftMargin * scale);
        mOffsetY = (int) (scale * mBottomMargin);
        mExpand = expanded;
        updateLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(mAdCounterText, 0, mFontOffsetY, mPaint);
    }
}
