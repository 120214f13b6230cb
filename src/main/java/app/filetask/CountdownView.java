/*
 * Draws a circular countdown in a square view: a grey track, a light wedge that grows clockwise
 * from twelve o'clock as time passes, and the whole seconds left, rounded up, inside a dimmed
 * centre disc. start, pause, reset and resetState change the timing fields. On every frame onDraw
 * recomputes the time left from the wall clock and, while running, invalidates itself to request
 * the next frame. When time runs out, onDraw calls Listener.onTimeout once, then over 500 ms
 * slides a cross in from the right while the last number slides out to the left, with everything
 * outside the circle cleared. Tapping the view after it has finished calls Listener.onRestart.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.View.OnClickListener;

public class CountdownView extends View {
    private float sweepAngle = 0;
    /**
     * Scratch fraction shared by the colour fade in updateColors and the end slide in onDraw; each
     * sets it before reading it.
     */
    private float progress = 0;
    /**
     * Wall-clock time at which the end slide began; 0 when no slide has started.
     */
    private long pressTime = 0;
    private long durationMs = 6000;
    private long startTime = 0;
    /**
     * Integer.MIN_VALUE means not started: onDraw then draws nothing, and start seeds the value
     * from durationMs. Otherwise this holds the milliseconds left, which can drop below zero once
     * time runs out during a run.
     */
    private long remainingMs = Integer.MIN_VALUE;
    private long elapsedSincePress = 0;
    /**
     * Milliseconds left when the current run began. updateElapsed subtracts the time since
     * startTime from it, and pause stores the new remainder here so that a later start resumes
     * from that point.
     */
    private long lastRemainingMs = 0;

    private long now = 0;
    private long elapsedMs = 0;

    private long secondsCeil = 0;
    private long passedMs = 0;
    /**
     * Distance in pixels that the last number has moved left by the end of the slide; set to the
     * view width.
     */
    private int textOffsetMax = 0;
    private int secondsLeft = 0;
    /**
     * Starting right offset of the cross in the slide, equal to the view width so that it begins
     * wholly outside the circle.
     */
    private int pulseMaxRadius = 0;
    private int pulseOffset = 0;

    private int width;
    private int height;
    private int halfWidth;
    private int halfHeight;
    private int ringAlpha = 0;
    private int centerAlpha = 0;

    private float centerX;
    private float centerY;
    private float outerRadius;
    private float innerRadius;
    private float pillRadius;
    private Path arcPath = null;

    private RectF outerRect;
    private RectF innerRect;

    private boolean running = false;
    private boolean finished = false;
    /**
     * Set on the first timed-out frame of a normal run. If finished is already set while this is
     * still false, onDraw shows the static cross instead of the slide.
     */
    private boolean animationStarted = false;
    /**
     * Enables the ring dimming between 5000 and 5500 ms elapsed and the brightening again after
     * timeout.
     */
    private boolean warningEnabled = false;
    /**
     * Keeps onTimeout to a single call per run; resetState clears it.
     */
    private boolean endNotified = false;

    private float tickX1;
    private float tickY1;
    private float tickX2;
    private float tickY2;
    private float tickX3;
    private float tickY3;
    private float tickX4;
    private float tickY4;

    private Paint textPaint = null;
    private Paint centerPaint = null;
    private Paint ringPaint = null;
    private Paint trackPaint = null;
    private Paint tickPaint = null;
    private Paint maskPaint = null;

    private Rect textBounds = new Rect();
    private Listener listener = null;

    public interface Listener {
        void onTimeout();
        void onRestart();
    }

    /**
     * Derives all geometry from one side length, so the view is treated as square. For size 200
     * this gives centre (100,100), outer radius 100, inner radius 80 (80 % truncated to int),
     * cross ends at 59.09 and 140.91 on each axis, text size 100 and tick stroke 16. It writes
     * into textPaint and tickPaint, so those paints must be created first.
     */
    private void applySize(int size) {
        width = size;
        height = size;
        halfWidth = width / 2;
        halfHeight = height / 2;

        centerX = halfWidth;
        centerY = halfHeight;
        outerRadius = halfWidth;
        innerRadius = (int) (outerRadius * 0.8f);
        pillRadius = halfWidth;

        outerRect = new RectF(
                centerX - outerRadius,
                centerY - outerRadius,
                centerX + outerRadius,
                centerY + outerRadius
        );

        innerRect = new RectF(
                centerX - innerRadius,
                centerY - innerRadius,
                centerX + innerRadius,
                centerY + innerRadius
        );

        pulseMaxRadius = width;
        textOffsetMax = width;

        float crossOffset = halfWidth * 0.4090909f;
        tickX1 = centerX - crossOffset;
        tickY1 = centerY - crossOffset;
        tickX2 = centerX + crossOffset;
        tickY2 = centerY + crossOffset;
        tickX3 = centerX + crossOffset;
        tickY3 = centerY - crossOffset;
        tickX4 = centerX - crossOffset;
        tickY4 = centerY + crossOffset;

        textPaint.setStrokeWidth(width * 0.06f);
        textPaint.setTextSize(width * 0.50f);
        tickPaint.setStrokeWidth(width * 0.08f);
    }

    public CountdownView(Context context, int baseSize, long timeoutMs) {
        super(context);
        init(baseSize, timeoutMs);
    }

    private void init(int baseSize, long timeoutMs) {
        setBackgroundColor(Color.TRANSPARENT);
        setDuration(timeoutMs);

        outerRect = new RectF();
        innerRect = new RectF();

        textPaint = createPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);

        centerPaint = createPaint();
        centerPaint.setTextAlign(Paint.Align.LEFT);

        ringPaint = createPaint();
        trackPaint = createPaint();
        tickPaint = createPaint();

        maskPaint = createPaint();
        maskPaint.setColor(Color.BLACK);
        arcPath = new Path();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished && listener != null) {
                    listener.onRestart();
                }
            }
        });

        warningEnabled = (durationMs - 5000) > 500;
        // Kept after the paints are created because applySize sets their stroke widths and text
        // size.
        applySize(baseSize);
    }

    /**
     * Progress is the used fraction of durationMs times 360 degrees; for example, 3700 ms left of
     * 6000 gives (1 - 0.6167) * 360, about 138 degrees. After timeout remainingMs goes negative,
     * which pushes the angle past 360, so it is capped at a full circle.
     */
    private void drawRing(Canvas canvas) {
        sweepAngle = (1 - (float) remainingMs / durationMs) * 360;
        if (sweepAngle > 360) {
            sweepAngle = 360;
        }

        // Both arcs start at -90 degrees, which is twelve o'clock, and are drawn as wedges from
        // the centre.
        canvas.drawArc(outerRect, -90, 360, true, trackPaint);
        canvas.drawArc(outerRect, -90, sweepAngle, true, ringPaint);

        // CLEAR punches the inner disc out of the layer, leaving only a ring of track and
        // progress. The xfermode is removed straight away because the next frame uses ringPaint
        // again for the wedge.
        ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawArc(innerRect, -90, 360, true, ringPaint);
        ringPaint.setXfermode(null);
    }

    /**
     * Draws the two diagonals of an X shifted right by offset pixels; an offset of 0 centres it.
     */
    private void drawCross(Canvas canvas, int offset) {
        canvas.drawLine(offset + tickX1, tickY1, offset + tickX2, tickY2, tickPaint);
        canvas.drawLine(offset + tickX3, tickY3, offset + tickX4, tickY4, tickPaint);
    }

    // Clears everything outside the rounded shape around (splitX, arcCenterY), one half at a time.
    private void drawMaskShape(Canvas canvas, Paint paint, Path path,
                               float splitX, float arcCenterY, float arcRadiusY,
                               float arcRadiusX, float right, float bottom) {
        // The first contour is only a line along the split. addArc starts a new contour, and the
        // lines after it close the region between the right half of the ellipse and the right, top
        // and bottom edges.
        path.reset();
        path.moveTo(splitX, 0);
        path.lineTo(splitX, arcCenterY - arcRadiusY);
        path.addArc(
                new RectF(
                        splitX - arcRadiusX,
                        arcCenterY - arcRadiusY,
                        splitX + arcRadiusX,
                        arcCenterY + arcRadiusY
                ),
                -90,
                180
        );
        path.lineTo(splitX, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, 0);
        path.lineTo(splitX, 0);
        path.close();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, paint);

        // Same outline mirrored with a -180 sweep, which clears the left corners.
        path.reset();
        path.moveTo(splitX, 0);
        path.lineTo(splitX, arcCenterY - arcRadiusY);
        path.addArc(
                new RectF(
                        splitX - arcRadiusX,
                        arcCenterY - arcRadiusY,
                        splitX + arcRadiusX,
                        arcCenterY + arcRadiusY
                ),
                -90,
                -180
        );
        path.lineTo(splitX, bottom);
        path.lineTo(0, bottom);
        path.lineTo(0, 0);
        path.lineTo(splitX, 0);
        path.close();

        canvas.drawPath(path, paint);
        paint.setXfermode(null);
    }

    /**
     * Centres the text by its measured ink box, not by font metrics: getTextBounds gives the box
     * relative to the baseline origin, so subtracting left and bottom aligns the box itself. For a
     * box with left 4, width 50, height 70 and bottom 0 around centre (100,100), x = 100 - 25 - 4
     * = 71 and y = 100 + 35 = 135. A positive pulseOffset moves the text left.
     */
    private void drawCenteredText(Canvas canvas, Rect bounds, Paint paint, String text,
                                  int centerX, int centerY, int pulseOffset) {
        canvas.getClipBounds(bounds);
        paint.getTextBounds(text, 0, text.length(), bounds);

        float x = centerX - bounds.width() / 2.0f - bounds.left - pulseOffset;
        float y = centerY + bounds.height() / 2.0f - bounds.bottom;

        canvas.drawText(text, x, y, paint);
    }

    /**
     * The warning fade needs more than 500 ms of run time beyond the 5000 ms mark: 6000 ms enables
     * it, 5500 ms does not.
     */
    private void setDuration(long timeoutMs) {
        durationMs = timeoutMs;
        warningEnabled = (durationMs - 5000) > 500;
    }

    /**
     * Each call also sets the view's layer type to software, with this paint as the layer paint,
     * so the paint created last, maskPaint, is the one in effect.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        return paint;
    }

    /**
     * Picks one alpha for the bright parts and one for the centre disc from the elapsed time.
     * Before 5000 ms elapsed, or with warningEnabled off, they are 0xff and 0x33. Between 5000 and
     * 5500 ms they fade linearly to about half: 5250 ms gives progress 0.5, so ring 255 - 63 = 192
     * and centre 51 - 12 = 39. Past 5500 ms they hold at 0x7f and 0x19.
     */
    private void updateColors() {
        if (remainingMs > 0) {
            if (passedMs < 5000 || !warningEnabled) {
                ringAlpha = 0xff;
                centerAlpha = 0x33;
            } else if (passedMs > 5500 || passedMs <= 5000) {
                ringAlpha = 0x7f;
                centerAlpha = 0x19;
            } else {
                progress = (passedMs - 5000) / 500f;
                ringAlpha = 0xff - (int) (0x7f * progress);
                centerAlpha = 0x33 - (int) (0x19 * progress);
            }
        } else {
            // After timeout the fade runs in reverse over the 500 ms past durationMs. With a 6000
            // ms duration and 6250 ms elapsed this gives ring 127 + 63 = 190 and centre 25 + 12 =
            // 37; after that both return to full.
            if (!warningEnabled || passedMs >= durationMs + 500) {
                ringAlpha = 0xff;
                centerAlpha = 0x33;
            } else {
                progress = (passedMs - durationMs) / 500f;
                ringAlpha = 0x7f + (int) (0x7f * progress);
                centerAlpha = 0x19 + (int) (0x19 * progress);
            }
        }

        // Text, ring and cross share the near-white colour and ringAlpha. The track is mid grey at
        // the same alpha, and the centre disc is black at centerAlpha.
        textPaint.setARGB(ringAlpha, 0xf9, 0xf9, 0xf9);
        ringPaint.setARGB(ringAlpha, 0xf9, 0xf9, 0xf9);
        tickPaint.setARGB(ringAlpha, 0xf9, 0xf9, 0xf9);
        trackPaint.setARGB(ringAlpha, 0xbb, 0xbb, 0xbb);
        centerPaint.setARGB(centerAlpha, 0x00, 0x00, 0x00);
    }

    /**
     * Works only while running. The time since startTime is subtracted from lastRemainingMs rather
     * than added up frame by frame, so each frame's value does not depend on the frame rate. For
     * example, 6000 ms at start and 2300 ms since gives 3700 ms left and 2300 ms passed.
     */
    private void updateElapsed() {
        if (running) {
            elapsedMs = now - startTime;
            remainingMs = lastRemainingMs - elapsedMs;
            passedMs = durationMs - remainingMs;
        }
    }

    /**
     * Does nothing while already running. On a fresh or reset view the sentinel is replaced by the
     * full duration; after pause the stored remainder is kept, so start resumes from it.
     */
    public void start() {
        if (running) {
            return;
        }

        if (remainingMs == Integer.MIN_VALUE) {
            remainingMs = durationMs;
            lastRemainingMs = durationMs;
        }

        running = true;
        // A run needs more than one second left. Otherwise the view is marked finished without
        // recording a new start time.
        if (durationMs > 0 && remainingMs > 1000) {
            finished = false;
            startTime = System.currentTimeMillis();
            invalidate();
        } else {
            finished = true;
            invalidate();
        }
    }

    /**
     * Applies the new duration and returns to the not-started state; start must be called again
     * before anything counts.
     */
    public void reset(long timeoutMs) {
        setDuration(timeoutMs);
        resetState();
    }

    public void setListener(Listener valuechangedlistener) {
        listener = valuechangedlistener;
    }

    /**
     * Folds the time since startTime into lastRemainingMs so that a later start resumes from
     * there. With one second or less left the run counts as over: pausing at 900 ms sets
     * remainingMs to 0, so the next draw fires onTimeout and shows the static cross without the
     * slide.
     */
    public void pause() {
        if (running) {
            running = false;
            remainingMs = lastRemainingMs - (System.currentTimeMillis() - startTime);
            lastRemainingMs = remainingMs;
            animationStarted = false;
            pressTime = 0;
            if (remainingMs <= 1000) {
                remainingMs = 0;
                finished = true;
                warningEnabled = false;
                invalidate();
            }
        }
    }

    /**
     * Restores the not-started sentinel, so onDraw draws nothing until start. Clearing endNotified
     * lets onTimeout fire again, and reapplying the current width rebuilds the geometry and paint
     * sizes.
     */
    public void resetState() {
        running = false;
        remainingMs = Integer.MIN_VALUE;
        elapsedMs = 0;
        sweepAngle = 0;
        lastRemainingMs = 0;
        finished = false;
        pressTime = 0;
        animationStarted = false;
        endNotified = false;
        ringAlpha = 0;
        applySize(width);
        invalidate();
    }

    /**
     * Stops the count and drops the listener, so later timeouts and taps call nothing.
     */
    public void release() {
        pause();
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before start or after a reset.
        if (remainingMs == Integer.MIN_VALUE) {
            return;
        }

        // Draws into an offscreen layer so that the CLEAR modes in drawRing and drawMaskShape
        // erase only this layer and not what lies behind the view.
        canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        // One timestamp per frame keeps elapsed time, colours and slide progress consistent within
        // the frame.
        now = System.currentTimeMillis();
        updateElapsed();
        updateColors();
        drawRing(canvas);
        // Fills the hole that drawRing just cleared with the translucent black centre.
        canvas.drawArc(innerRect, -90, 360, true, centerPaint);

        if (remainingMs > 0) {
            // Rounds up to whole seconds: 3700 ms shows 4 and 3000 ms shows 3, and anything under
            // a second still shows 1.
            secondsCeil = remainingMs / 1000;
            if (remainingMs % 1000 != 0) {
                secondsCeil++;
            }

            secondsLeft = (int) secondsCeil;
            if (secondsLeft < 1) {
                secondsLeft = 1;
            }

            drawCenteredText(canvas, textBounds, textPaint, secondsLeft + "",
                    halfWidth, halfHeight, 0);

            // While running, each frame requests the next one; a paused view keeps its remainder
            // in lastRemainingMs.
            if (running) {
                invalidate();
            } else {
                lastRemainingMs = remainingMs;
            }

            return;
        }

        // Called from within the draw pass on the first frame with remainingMs at zero or below.
        // Once a listener is set, it is called only once per run because endNotified is set
        // afterwards.
        if (!endNotified && listener != null) {
            listener.onTimeout();
            endNotified = true;
        }

        // Covers a view that finished without the slide starting, as after pause or a start with
        // too little time: the cross is drawn centred and clipped to the circle, with no
        // animation.
        if (finished && !animationStarted) {
            drawCross(canvas, 0);
            drawMaskShape(canvas, maskPaint, arcPath, centerX, centerY,
                    pillRadius, pillRadius, width, height);
            return;
        }

        // First timed-out frame of a normal run: records when the slide began and draws the cross
        // one full width to the right, where the mask hides it.
        finished = true;
        if (!animationStarted) {
            animationStarted = true;
            pressTime = System.currentTimeMillis();
            drawCross(canvas, pulseMaxRadius);
            drawMaskShape(canvas, maskPaint, arcPath, centerX, centerY,
                    pillRadius, pillRadius, width, height);

            if (running) {
                invalidate();
            }

            return;
        }

        // Slide progress over 500 ms. At 250 ms in, progress is 0.5, so the cross sits half a
        // width right of centre and the last number half a width left; secondsLeft still holds the
        // last value shown.
        elapsedSincePress = now - pressTime;
        progress = (float) elapsedSincePress / 500.0f;

        // Once the slide is done, the static cross is drawn and no further frame is requested.
        if (progress >= 1.0f) {
            drawCross(canvas, 0);
            drawMaskShape(canvas, maskPaint, arcPath, centerX, centerY,
                    pillRadius, pillRadius, width, height);
            return;
        }

        pulseOffset = (int) (pulseMaxRadius * (1.0f - progress));
        drawCross(canvas, pulseOffset);

        pulseOffset = (int) (textOffsetMax * progress);
        drawCenteredText(canvas, textBounds, textPaint, secondsLeft + "",
                halfWidth, halfHeight, pulseOffset);

        // The mask clears any part of the sliding cross and text that falls outside the circle.
        drawMaskShape(canvas, maskPaint, arcPath, centerX, centerY,
                pillRadius, pillRadius, width, height);

        if (running) {
            invalidate();
        }
    }
}
