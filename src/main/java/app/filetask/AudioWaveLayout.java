/*
 * Shows four animated bars as an audio level indicator inside a RelativeLayout. create builds the
 * bars side by side; each WaveBarView draws three bitmap slices (head, middle, bottom) whose split
 * follows animatedOffset. A ticker drives tick, which at most every 190 ms starts a 150 ms
 * BarAnimation per bar toward a random height, and every 40 ms re-applies the last requested
 * visibility. After the first setLayoutParams call, every later call rescales the bars by the
 * height or width ratio, with barScale accumulating the total factor. setIdleBars and resetBars
 * swap each bar's middle bitmap between the idle and active drawables.
 */
package app.filetask;
import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.ui.view.card.DisplayController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.Random;

public class AudioWaveLayout extends RelativeLayout implements TickListener, DisplayController {

    /**
     * Fixed four slots; loops use the literal 4 and skip null slots, which remain when create
     * stops early.
     */
    private final WaveBarView[] bars = new WaveBarView[4];
    /**
     * Wall-clock ms of the last visibility sync and of the last animation batch, compared against
     * in tick.
     */
    private long mVisibilityCheckAt = 0;
    private long mLastTick = 0;
    /**
     * Mirrors the last value passed to setVisibility, so tick re-applies that state rather than
     * overriding it.
     */
    private boolean isVisible = true;

    private DisplayController.DisplayMode mode = DisplayController.DisplayMode.NORMAL;
    /**
     * Size from the previous setLayoutParams call; a width of 0 marks the first call, which
     * records the size without scaling.
     */
    private int oriWidth = 0;
    private int oriHeight = 0;
    /**
     * Product of every factor passed to scaleBars, so bar sizes are always config size times total
     * scale.
     */
    private double barScale = 1.0;

    /**
     * Dimensions are unscaled pixels; drawables are cast to BitmapDrawable when a bar reads them.
     */
    public static interface WaveResources {
        int getBarWidth();
        int getBarHeight();
        int getStepHeight();
        int getTopInset();
        int getBottomInset();
        int getMinOffset();
        int getMaxOffset();
        int getJitterRange();
        Drawable getTopDrawable();
        Drawable getMiddleDrawable();
        Drawable getIdleDrawable();
        Drawable getActiveDrawable();
        int getOverlap();
    }

    public AudioWaveLayout(Context context) {
        super(context);
    }

    public AudioWaveLayout(Context context, DisplayController.DisplayMode mode) {
        this(context);
        this.mode = mode;
    }

    @Override
    public void pause() {
        // Each bar drops its animation and returns to its base offset, then redraws.
        for (int i = 0; i < 4; i++) {
            if (bars[i] != null) {
                bars[i].reset();
                bars[i].invalidate();
            }
        }
    }
    @Override
    public void resume() {

    }
    @Override
    public void stop() {

    }

    @Override
    public DisplayController.DisplayMode getMode() {
        return mode;
    }

    @Override
    public void setSize(double scaleX, double scaleY) {
        // Requires RelativeLayout params; only height, top and left margin are scaled. Because
        // setLayoutParams is overridden, height 100 with scaleY 0.5 becomes 50 and then triggers
        // scaleBars(0.5).
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.height =     (int)Math.floor(params.height * scaleY);
        params.topMargin =  (int)Math.floor(params.topMargin * scaleY);
        params.leftMargin = (int)Math.floor(params.leftMargin * scaleX);
        setLayoutParams(params);
    }

    private void scaleBars(double times) {
        // Example: barScale 1 times 0.5 is 0.5, then times 2 is 1 again, and widths and heights
        // are recomputed from config, not from the current size.
        barScale *= times;
        for (int i = 0; i < bars.length; i++) {
            WaveBarView bar = bars[i];
            if (bar != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bar.getLayoutParams();
                // Sizes follow the config times the total scale so far.
                lp.width = (int)Math.floor(bar.mConfig.getBarWidth() * barScale);
                lp.height = (int)Math.floor(bar.mConfig.getBarHeight() * barScale);
                if (i > 0) {
                    // Bars after the first hold the negative overlap margin, scaled from its
                    // current value by this call's factor; floor rounds down, so -5 times 0.5
                    // becomes -3.
                    lp.leftMargin = (int) Math.floor(lp.leftMargin * times);
                }

                // Gets the total scale so the bar's internal slice sizes match its new params.
                bar.rescale(barScale);
            }
        }
    }

    private void setBar(int index, WaveBarView bar) {
        bars[index] = bar;
        addView(bar);
    }

    public void setIdleBars() {
        // Only the bitmap reference changes; no invalidate is called, so the new look shows on the
        // bar's next draw.
        synchronized (this) {
            for (int i = 0; i < 4; i++) {
                if (bars[i] != null)
                    bars[i].applyIdleState();
            }
        }
    }

    @Override
    public void tick(int t) {
        long curtime = System.currentTimeMillis();
        // The ticker argument is ignored and wall-clock time is used; with the last batch at 800
        // ms, a tick at 1000 ms (200 > 190) starts a new batch.
        if (curtime - mLastTick > 19 * 10) {
            for (int i = 0; i < 4; i++) {
                if (bars[i] != null) {
                    bars[i].animateHeight();
                }
            }
            mLastTick = curtime;
        }

        if (System.currentTimeMillis() - mVisibilityCheckAt >= 40 * 1) {
            if (isVisible) {
                if (getVisibility() != VISIBLE)
                    setVisibility(VISIBLE);
            } else {
                if (getVisibility() != GONE)
                    setVisibility(GONE);
            }
            mVisibilityCheckAt = System.currentTimeMillis();
        }
    }

    public void resetBars() {
        synchronized (this) {
            for (int i = 0; i < 4; i++) {
                if (bars[i] != null) {
                    bars[i].applyActiveState();
                }
            }
        }
    }

    private static class WaveBarView extends View {

        /**
         * Moves animatedOffset linearly from the second height to the first over the duration;
         * from 10 to 40 at t = 0.5 gives 25.
         */
        private class BarAnimation extends Animation {
            private int mHeight = 0;
            private int mFromHeight = 0;
            private int mDelta = 0;

            public BarAnimation(View arg0, int a, int b, long duration) {
                setDuration(duration);
                mHeight = a;
                mFromHeight = b;
                mDelta = mHeight - mFromHeight;
            }

            @Override
            protected void applyTransformation(float t, Transformation arg1) {
                super.applyTransformation(t, arg1);

                // The final frame at t = 1 is skipped, so the offset stays at the last
                // interpolated value while onAnimationEnd records the target.
                if (t < 1.0f) {
                    animatedOffset = mFromHeight + (int) (mDelta * t);
                    WaveBarView.this.invalidate();
                }
            }
        }

        /**
         * Start height for the next animation, set to the previous target when an animation ends.
         */
        private int mOffsetY = 0;
        private int mBaseOffset = 0;
        /**
         * Range for random heights: bar height minus scaled top and bottom insets.
         */
        private int mMidLayerHeight = 0;
        private int mWidth = 0;
        /**
         * Scaled bottom inset, used as the height of both the head and the bottom slices.
         */
        private int mBottomHeight = 0;
        private int mHeight = 0;
        private BarAnimation anim = null;
        private WaveResources mConfig = null;

        private Bitmap headBitmap = null;
        private Bitmap bottomBitmap = null;
        private Bitmap middleBitmap = null;
        /**
         * Current height of the middle slice, moved by BarAnimation and read in onDraw.
         */
        private float animatedOffset = 0;
        private float drawnOffset = 0;
        private float drawY = 0;
        private RectF headDr = null;
        private RectF bottomDr = null;
        private RectF middleDr = null;

        public WaveBarView(Context context) {
            super(context);
        }

        /**
         * A drawable that is not a BitmapDrawable throws ClassCastException here; a missing or
         * recycled bitmap returns null, and onDraw then skips that slice.
         */
        private Bitmap getBitmapFromDrawable(Drawable drawable) {
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = null;
                return bitmap;
            }
            return null;
        }

        public void applyIdleState() {
            if (mConfig == null)
                return;

            middleBitmap = getBitmapFromDrawable(mConfig.getIdleDrawable());
        }

        /**
         * Example with width 10, height 60, top inset 5, bottom inset 4, times 1: width 10, slice
         * height 4, height 60, base offset 5, middle range 60 - 5 - 4 = 51, and the animated
         * offset resets to 5.
         */
        public void rescale(double times) {
            if (mConfig == null)
                return;

            mWidth              = (int)Math.floor(mConfig.getBarWidth() * times);
            mBottomHeight       = (int)Math.floor(mConfig.getBottomInset() * times);
            mHeight             = (int)Math.floor(mConfig.getBarHeight() * times);
            mOffsetY            = (int)Math.floor(mConfig.getTopInset() * times);
            mBaseOffset         = (int)Math.floor(mConfig.getTopInset() * times);
            mMidLayerHeight     = mHeight - mBaseOffset - (int)Math.floor(mConfig.getBottomInset() * times);
            animatedOffset = mBaseOffset;
        }

        public void setConfig(WaveResources config) {
            mConfig = config;
            if (mConfig == null)
                return;

            // The bottom slice takes the middle drawable and the middle slice starts idle; the
            // rects are allocated here, and without a config the bitmaps stay null so onDraw never
            // needs them.
            headBitmap = getBitmapFromDrawable(mConfig.getTopDrawable());
            bottomBitmap = getBitmapFromDrawable(mConfig.getMiddleDrawable());
            middleBitmap = getBitmapFromDrawable(mConfig.getIdleDrawable());

            headDr      = new RectF();
            middleDr    = new RectF();
            bottomDr    = new RectF();

            rescale(1.0);
        }

        public void applyActiveState() {
            if (mConfig == null)
                return;

            middleBitmap = getBitmapFromDrawable(mConfig.getActiveDrawable());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // draw order: top > middle > bottom
            drawnOffset = animatedOffset + mBottomHeight * 2;
            drawY = mHeight - drawnOffset;
            if (headBitmap != null && !headBitmap.isRecycled()) {

                headDr.set(0, drawY, mWidth, drawY + mBottomHeight);
                canvas.drawBitmap(headBitmap, null, headDr, null);
            }
            if (middleBitmap != null && !middleBitmap.isRecycled()) {
                middleDr.set(0, drawY + mBottomHeight, mWidth, drawY + mBottomHeight + animatedOffset);
                canvas.drawBitmap(middleBitmap, null, middleDr, null);
            }
            if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
                bottomDr.set(0, drawY + mBottomHeight + animatedOffset, mWidth, mHeight);
                canvas.drawBitmap(bottomBitmap, null, bottomDr, null);
            }

        }

        public void reset() {
            // Synchronized on the bar, as animateHeight is.
            synchronized (this) {
                clearAnimation();
                animatedOffset = mBaseOffset;
            }
        }

        public boolean animateHeight() {

            synchronized (this) {
                // mMidLayerHeight must be positive or nextInt throws; with base 5 and range 51 the
                // target falls in 5 to 55.
                final int h = mBaseOffset + new Random().nextInt(mMidLayerHeight);
                // Starts from the last completed target in mOffsetY, not from the currently drawn
                // offset.
                anim = new BarAnimation(this, h, mOffsetY, 150);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mOffsetY = h;
                    }
                });
                startAnimation(anim);
            }
            return true;
        }
    }

    /**
     * Bars get ids 1 to 4, so RIGHT_OF i anchors each bar to the one before it, and a negative
     * left margin overlaps them by getOverlap. Bar params use the unscaled config size. An
     * exception stops the loop and leaves the remaining slots null. The container's params are set
     * before any bar exists, and that first call only records the size.
     */
    public static AudioWaveLayout create(final Context context, final WaveResources config, final LayoutParams lp, DisplayController.DisplayMode mode) {
        AudioWaveLayout layout = new AudioWaveLayout(context, mode);
        layout.setLayoutParams(lp);

        for (int i = 0; i < 4; i++) {
            try {
                final WaveBarView bar = new WaveBarView(context);
                bar.setConfig(config);
                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(config.getBarWidth(), config.getBarHeight());
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bar.setLayoutParams(barParams);
                bar.setId(i + 1);
                if (i > 0) {
                    barParams.addRule(RelativeLayout.RIGHT_OF, i);
                    barParams.leftMargin = -config.getOverlap();
                } else {
                    barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                layout.setBar(i, bar);

            } catch (Exception e) {
                break;
            }
        }

        return layout;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {

        super.setLayoutParams(lp);

        // Height ratio wins over width ratio: original height 100 and new height 150 gives 1.5.
        // Non-positive sizes such as MATCH_PARENT are skipped, and with no change the scale stays
        // 1 and scaleBars re-applies current sizes.
        if (oriWidth != 0) {
            double scale = 1;
            if (lp.height > 0 && oriHeight > 0 && lp.height != oriHeight) {
                scale = (double)lp.height / (double)oriHeight;
            } else if (lp.width > 0 && oriWidth > 0 && lp.width != oriWidth) {
                scale = (double)lp.width / (double)oriWidth;
            }

            scaleBars(scale);

        }

        oriWidth = lp.width;
        oriHeight = lp.height;

    }

    @Override
    public void setVisibility(int viz) {
        super.setVisibility(viz);

        // Keeps isVisible in step so tick does not undo a visibility set directly.
        isVisible = viz == VISIBLE;
    }
}
