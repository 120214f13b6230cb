/*
 * Draws a white mm:ss countdown of the time left in a duration, driven by elapsed-millisecond
 * ticks and redrawn only when the shown text changes. tick computes the text and shows or hides
 * the label, onSizeChanged caches the geometry that onDraw uses to place the text, and setSize and
 * setEnlarged rescale the text and layout params in place. The overridden setVisibility keeps the
 * visible flag in step with the real visibility, and tick reads that flag to decide whether to
 * show or hide the label.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.DisplayController;
import com.elderix.sdk.ui.view.card.TickListener;

import java.util.Locale;

public class CountdownLabel extends View implements TickListener, DisplayController {

    /**
     * Full countdown length; onDraw draws nothing while it is zero or less.
     */
    private int durationMs = 0;
    private int elapsedMs = 0;
    private float textSize = 0;
    private float textX = 0;
    private float viewHeight = 0;
    /**
     * Pixel height of a lowercase "a" at the text size in effect when onSizeChanged last ran; a
     * later text size change does not refresh it until the next size change.
     */
    private int textHeight = 0;
    private String text = "";
    private Paint paint = null;
    private DisplayController.DisplayMode mode = DisplayController.DisplayMode.NORMAL;
    private Paint.Align align = Paint.Align.LEFT;
    /**
     * Mirrors whether the last setVisibility call passed VISIBLE.
     */
    private boolean visible = true;
    private boolean enlarged = false;

    public CountdownLabel(Context context, int durationMs, int textSize) {
        super(context);

        this.durationMs = durationMs;
        this.textSize = textSize;

        this.initPaint();
    }

    public CountdownLabel(Context context, int durationMs, int textSize, DisplayMode mode) {
        this(context, durationMs, textSize);

        this.mode = mode;
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        // Adds a grey glow of radius 2 with no offset behind the white text.
        this.paint.setShadowLayer(2f, 0f, 0f, Color.parseColor("#5c5c5c"));
        this.paint.setTextSize(this.textSize);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(this.align);
        this.paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
    }

    @Override
    public void pause() {
        // Clearing the text makes the next tick's formatted string differ, so that tick stores it
        // and redraws.
        this.text = "";
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public DisplayMode getMode() {
        return this.mode;
    }

    @Override
    public void setSize(double scaleW, double scaleH) {
        // Rescaling applies only in full-screen mode, and the layout params must be RelativeLayout
        // params or the cast fails. For example, scaleW 1.5 turns a 20 px text size into 30 and a
        // 100 px width into 150.
        if (this.mode == DisplayMode.FULL_SCREEN) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.width = (int) Math.floor(params.width * scaleW);
            params.height = (int) Math.floor(params.height * scaleH);
            params.leftMargin = (params.leftMargin != 0 ? (int) Math.floor(params.leftMargin * scaleW) : 0);
            params.topMargin = (params.topMargin != 0 ? (int) Math.floor(params.topMargin * scaleH) : 0);
            params.rightMargin = (params.rightMargin != 0 ? (int) Math.floor(params.rightMargin * scaleW) : 0);
            params.bottomMargin = (params.bottomMargin != 0 ? (int) Math.floor(params.bottomMargin * scaleH) : 0);

            this.setTextSize((int) Math.floor(this.getTextSize() * scaleW));
        }
    }

    public void setTextSize(float s) {
        this.textSize = s;

        this.paint.setTextSize(this.textSize);
    }

    public void setDurationMs(int d) {
        this.durationMs = d;
    }

    public void setAlign(Paint.Align a) {
        this.align = a;
        this.paint.setTextAlign(this.align);
    }

    public void setEnlarged(boolean e) {
        if (this.enlarged != e) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

            // Without layout params the flag stays unchanged, so a later call with the same value
            // tries again.
            if (params != null) {
                this.enlarged = e;

                // The two factors nearly cancel: 1.575 x 0.635 is about 1.0001. A 200 px width
                // enlarges to 315 and shrinks back to 200.025, which the int compound assignment
                // truncates to 200.
                float scale = e ? 1.575f : 0.635f;
                this.textSize *= scale;

                params.width *= scale;
                params.height *= scale;
                params.leftMargin *= scale;
                params.rightMargin *= scale;
                params.topMargin *= scale;
                params.bottomMargin *= scale;
                this.paint.setTextSize(this.textSize);

                this.setLayoutParams(params);
            }
        }
    }

    public float getTextSize() {
        return this.textSize;
    }

    @Override
    public void tick(int millis) {
        this.elapsedMs = millis;

        // Example: durationMs 95000 and millis 10000 leave 85000 ms. That gives 85000/60000 = 1
        // minute and (85000/1000) % 60 = 25 seconds, so the text is "01:25". Integer division
        // already truncates, so the floor calls leave the values unchanged.
        int remainMs = this.durationMs - this.elapsedMs;

        // The label hides once elapsed time passes the duration; exactly zero remaining still
        // shows "00:00".
        if (remainMs < 0) {
            this.setVisibility(View.GONE);
        } else {
            String s = String.format(Locale.ENGLISH, "%02d:%02d", (int) Math.floor(remainMs / 60000),
                    (int) Math.floor((remainMs / 1000) % 60));

            if (!this.text.equals(s)) {
                this.text = s;

                // After the label has been hidden, visible is false and the else branch keeps it
                // hidden, so only an outside setVisibility(VISIBLE) brings it back.
                if (this.visible) {
                    this.invalidate();

                    if (this.getVisibility() != View.VISIBLE) {
                        this.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.getVisibility() != View.GONE) {
                        this.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.durationMs > 0) {
            // Right-aligned text is anchored at the cached right edge and other alignments at x =
            // 0. The baseline sits half the glyph height below the vertical centre, e.g. (40 + 10)
            // / 2 = 25 for a 40 px view and a 10 px glyph, which centres the glyph.
            canvas.drawText(this.text, (this.align == Paint.Align.RIGHT ? this.textX : 0f), (this.viewHeight + this.textHeight) / 2, this.paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewHeight = h;
        this.textX = w;

        if (this.align == Paint.Align.RIGHT) {
            // Leaves a 3 px gap between right-aligned text and the right edge.
            this.textX -= 3f;
        }

        Rect bounds = new Rect();

        this.paint.getTextBounds("a", 0, 1, bounds);
        this.textHeight = bounds.height();
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);

        // Keeps the visible check in tick in step with visibility set here or from outside.
        this.visible = (v == View.VISIBLE);
    }
}
