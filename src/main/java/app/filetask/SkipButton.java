/*
 * Draws a rounded skip button that counts down whole seconds and then switches to a skip label.
 * tick turns elapsed milliseconds into remaining seconds. updateLayout formats the label, enables
 * the view only once time has run out, and sizes the view to the text, anchored bottom-right in a
 * RelativeLayout. onDraw paints the fill, border and text, using fainter colours while counting.
 * enableSkip ends the countdown early, and setExpanded rescales the text and margins from their
 * base values.
 */
package app.filetask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig;
import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.ui.view.card.TickListener;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class SkipButton extends View implements TickListener {
    private final String countdownFormat = "Skip Ad in %d";
    private final String skipLabel = "Skip Ad \u226B";

    /**
     * Full countdown length; tick subtracts elapsed milliseconds from it.
     */
    private final long durationMs;
    private final int baseTextSize;
    private final int baseMarginRight;
    private final int baseMarginBottom;

    private String label = skipLabel;
    private long remainingMs;
    private float textX;
    private float textY;
    private RectF bounds;
    private float strokePadding;
    private float cornerRadius;
    private int textSize;
    private int marginRight;
    private int marginBottom;
    /**
     * digitCount result from the last re-measure, which tick compares against to decide when to
     * re-measure.
     */
    private int lastDigitCount;
    private Paint paint = new Paint();
    private boolean expanded = false;

    public SkipButton(Context context, long durationMs, LayoutConfig layoutConfig) {
        super(context);

        this.baseTextSize = layoutConfig.getDimension(LayoutDimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        this.textSize = this.baseTextSize;

        this.baseMarginRight = layoutConfig.getDimension(LayoutDimensionKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        this.marginRight = this.baseMarginRight;

        this.baseMarginBottom = layoutConfig.getDimension(LayoutDimensionKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        this.marginBottom = this.baseMarginBottom;

        this.durationMs = durationMs;
        this.remainingMs = durationMs;

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
        this.lastDigitCount = digitCount(remainingSeconds());
        this.updateLayout();
    }

    /**
     * Returns floor(log10) of the seconds, which is one less than the digit count: 9 gives 0 and
     * 10 gives 1. Zero or less gives -1, which also marks the end of the countdown.
     */
    private int digitCount(long remainingSeconds) {
        if (remainingSeconds <= 0) {
            return -1;
        }

        return (int) Math.log10(remainingSeconds);
    }

    private int remainingSeconds() {
        // Rounds up, so 4001 ms shows 5, 4000 ms shows 4 and 1 ms shows 1.
        return (int) Math.ceil(this.remainingMs / 1000.0);
    }

    private void updateLayout() {

        if (this.remainingMs > 0) {
            this.label = String.format(Locale.ENGLISH, countdownFormat, this.remainingSeconds());
            // The button stays disabled while counting and is enabled only when the skip label
            // shows.
            this.setEnabled(false);
        } else {
            this.label = this.skipLabel;
            this.setEnabled(true);
        }

        // Measuring uses a separate paint with the size, style and typeface that onDraw sets, so
        // the draw paint's stroke and shadow settings do not affect it.
        Paint tmp = new Paint();
        tmp.setTextSize(this.textSize);
        tmp.setStyle(Paint.Style.FILL);
        tmp.setTypeface(Typeface.SANS_SERIF);

        Rect textBounds = new Rect();
        tmp.getTextBounds(this.label, 0, this.label.length(), textBounds);
        // Worked example: text bounds 20 px high with bottom 5 give x = 25 and a 32.5 px tall
        // area. The text then starts at 16.25, the baseline sits at 32.5 - (5 + 3.75) = 23.75, and
        // the stroke is 1.625 px.
        float x = textBounds.height() + textBounds.bottom;
        float textWidth = tmp.measureText(this.label);
        float extraWidth = 1.3f * x;
        RectF area = new RectF(0, 0, textWidth + extraWidth, extraWidth);
        this.textX = area.height() / 2f;
        this.textY = area.height() - (textBounds.bottom + x * 0.15f);
        this.strokePadding = area.height() / 20f;
        // The rectangle is inset by half the stroke width so the stroke on its edge stays inside
        // the view. A corner radius of half its height makes the ends round.
        this.bounds = new RectF(this.strokePadding / 2, this.strokePadding / 2,
                area.width() - this.strokePadding / 2, area.height() - this.strokePadding / 2);
        this.cornerRadius = this.bounds.height() / 2f;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // The first pass creates params anchored to the parent's bottom-right corner; later passes
        // only resize and keep any rules set since.
        if (params == null) {
            params = new RelativeLayout.LayoutParams((int) Math.ceil(area.width()),
                    (int) Math.ceil(area.height()));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.width = (int) Math.ceil(area.width());
            params.height = (int) Math.ceil(area.height());
        }
        params.rightMargin = this.marginRight;
        params.bottomMargin = this.marginBottom;
        this.setLayoutParams(params);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    public void enableSkip() {
        if (this.label.equals(this.skipLabel)) {
            return;
        }

        // Zero remaining time makes updateLayout pick the skip label and enable the view, and
        // makes onDraw switch to its opaque colours.
        remainingMs = 0;
        this.updateLayout();
        this.invalidate();
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }

        float scale = expanded ? 1.636f : 1f;
        // Scaling from the base values means repeated toggles do not compound. For example, a base
        // size of 22 becomes 35 when expanded and 22 again when collapsed.
        this.textSize = (int) (this.baseTextSize * scale);
        this.marginRight = (int) (this.baseMarginRight * scale);
        this.marginBottom = (int) (scale * this.baseMarginBottom);
        this.expanded = expanded;
        this.updateLayout();
        this.invalidate();
    }

    @Override
    public void tick(int millis) {
        // Once the skip label shows, ticks are ignored.
        if (this.label.equals(this.skipLabel)) {
            return;
        }

        long actualDurationMs = (this.durationMs - millis);
        int actualDurationS = (int) Math.ceil(actualDurationMs / 1000.0);
        // remainingMs is stored only when the rounded second changes, so between boundaries it
        // keeps the value from the last change. For example, a 5000 ms duration ticked at 1200
        // gives 3800 ms, 4 s against 5, so it is stored.
        if (actualDurationS == this.remainingSeconds()) {
            return;
        }

        this.remainingMs = actualDurationMs;
        int newDurationS = this.remainingSeconds();
        int newDurationDigitCount = this.digitCount(newDurationS);
        // The button only needs re-measuring when the number of digits changes
        if (this.lastDigitCount != newDurationDigitCount) {
            // Examples: 10 to 9 seconds changes the value from 1 to 0. 1 to 0 seconds changes it
            // from 0 to -1, and updateLayout then switches to the skip label.
            this.lastDigitCount = newDurationDigitCount;
            this.updateLayout();
        } else {
            // Same digit count: only the text changes and the button keeps its current size.
            this.label = String.format(Locale.ENGLISH, countdownFormat, newDurationS);
        }

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While counting, the border is fully transparent and the fill and text are translucent.
        // Once time is up, the border and text become opaque and the fill half-opaque.
        int bdAlpha = 0;
        int bgAlpha = 92;
        int textAlpha = 179;

        if (this.remainingMs <= 0) {
            bdAlpha = 255;
            bgAlpha = 128;
            textAlpha = 255;
        }

        this.paint.setAntiAlias(true);

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.argb(bgAlpha, 164, 164, 164));
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);

        // The border is stroked over the same rounded rectangle that was just filled.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.argb(bdAlpha, 151, 151, 151));
        this.paint.setStrokeWidth(this.strokePadding);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);

        {
            this.paint.setColor(Color.argb(textAlpha, 255, 255, 255));
            this.paint.setShadowLayer(2f, 0f, 0f, Color.parseColor("#5c5c5c"));
            this.paint.setTextSize(this.textSize);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTypeface(Typeface.SANS_SERIF);

            canvas.drawText(this.label, this.textX, this.textY, this.paint);
        }
    }
}
