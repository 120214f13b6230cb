/*
 * Shows a hint text for about three seconds after its first tick, then slides it out of view and
 * fades in a set of linked views. Timing uses the wall clock from the first tick and ignores the
 * millis passed in. startTime, animating and fadePending track progress, and pause resets them so
 * the sequence starts over. Once a slide completes without interruption, dismissed is set and
 * nothing in the class clears it, so the view stays gone. A tiltDegrees of plus or minus 90
 * changes the offset and slide direction to suit a rotated view.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.elderix.sdk.ui.view.card.TickListener;

public class SlidingHintView extends TextView implements TickListener {

    private float translation = 0;
    private long startTime = 0;
    private float tiltDegrees;

    /**
     * Set only when an uninterrupted slide-out ends; nothing in the class sets it back to false.
     */
    public boolean dismissed = false;
    public boolean visible = true;
    public boolean animating = false;
    /**
     * Stays true until the linked views' fade-in has been requested, so the fade runs once per
     * run.
     */
    public boolean fadePending = true;
    /**
     * Set by pause or by a cancelled animation so that a slide ending afterwards does not dismiss
     * the view.
     */
    public boolean exitDone = false;

    public View[] linkedViews = null;

    public SlidingHintView(Context context) {
        super(context);
    }

    private void updateTranslation() {
        if (this.dismissed) {
            this.setVisibility(View.GONE);
            return;
        }

        // Sizes are zero before layout, and the offset below depends on them.
        if ((this.getWidth() == 0) || (this.getHeight() == 0)) {
            return;
        }

        // A view rotated by +/-90 degrees has to be shifted so it stays in place
        if ((this.tiltDegrees == 90f) || (this.tiltDegrees == -90f)) {
            // Example: width 300 and height 100 give an offset of 100 on both axes at 90 degrees
            // and -100 at -90 degrees.
            float diffSize = (this.getWidth() - this.getHeight()) * 0.5f;
            float ratio = (this.tiltDegrees / 90f);

            this.translation = diffSize * ratio;
        } else {
            this.translation = 0f;
        }

        AlphaUtil.setTranslationX(this, this.translation);
        AlphaUtil.setTranslationY(this, this.translation);

    }

    @Override
    public void pause() {
        this.clearAnimation();
        this.animating = false;
        // A zero start time makes the next tick begin the whole sequence again.
        this.startTime = 0;
        this.fadePending = true;

        if (!this.dismissed) {
            this.exitDone = true;
            AlphaUtil.setTranslationX(this, this.translation);
            AlphaUtil.setTranslationY(this, this.translation);

            if (this.linkedViews != null) {
                for (View v : this.linkedViews) {
                    if (v != null) {
                        // Linked views are hidden again while the hint is paused and stay hidden
                        // until a later run shows them.
                        AlphaUtil.setAlpha(v, 0f);
                    }
                }
            }
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    public void setTiltDegrees(float deg) {
        this.tiltDegrees = deg;
        this.updateTranslation();
    }

    @Override
    public void tick(int millis) {
        if (!this.visible || this.dismissed) {
            return;
        }

        long now = System.currentTimeMillis();
        long diffMs = now - this.startTime;

        // The first tick after construction or pause only records the start, hides the linked
        // views and positions the hint.
        if (this.startTime == 0) {
            this.exitDone = false;
            this.startTime = now;

            if (this.linkedViews != null) {
                for (View v : this.linkedViews) {
                    if (v != null) {
                        AlphaUtil.setAlpha(v, 0f);
                    }
                }
            }

            this.updateTranslation();
            return;
        }

        // After 3 s the hint slides out; 400 ms later the linked views fade in
        if (!this.animating && (diffMs >= 3000)) {
            // The flag makes this branch run once per run. The slide lasts 1200 ms on an
            // accelerating curve.
            this.animating = true;

            AnimationTask.Listener listener = new AnimationTask.Listener() {
                @Override
                public void onAnimationStart(AnimationTask animator) {

                }

                @Override
                public void onAnimationEnd(AnimationTask animator) {
                    // A slide cut short by pause or cancel leaves exitDone true, so only a
                    // finished run dismisses the view.
                    if (!SlidingHintView.this.exitDone) {
                        SlidingHintView.this.dismissed = true;
                        SlidingHintView.this.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(AnimationTask animator) {
                    SlidingHintView.this.exitDone = true;
                }

                @Override
                public void onAnimationRepeat(AnimationTask animator) {

                }
            };
            ViewAnimation animator = ViewAnimation.of(this)
                    .setDuration(1200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(listener);

            // A rotated hint slides along Y by its width, up at 90 degrees and down at -90.
            // Otherwise it slides left by its width.
            if ((this.tiltDegrees == 90f) || (this.tiltDegrees == -90f)) {
                float ratio = (this.tiltDegrees / 90f);

                animator.translationY(-this.getWidth() * ratio);
            } else {
                animator.translationX(-this.getWidth());
            }

        } else if (this.animating && this.fadePending && diffMs >= 3400) {
            // Cleared first so the fade is requested once, 400 ms after the slide began.
            this.fadePending = false;

            if (this.linkedViews != null) {
                for (View v : this.linkedViews) {
                    if (v != null) {
                        ViewAnimation.of(v).alpha(1f).setDuration(1000);
                    }
                }
            }
        }
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);

        this.visible = (v == View.VISIBLE);

        if (!this.dismissed) {
            if (this.visible) {
                AlphaUtil.setTranslationX(this, this.translation);
                AlphaUtil.setTranslationY(this, this.translation);
            } else {
                // A hidden, undismissed hint is paused, so showing it again restarts the
                // three-second wait.
                this.pause();
            }
        } else {
            // If the hint is dismissed before the fade was requested, the linked views are shown
            // at full opacity at once.
            if (this.fadePending) {
                if (this.linkedViews != null) {
                    for (View linkedView : this.linkedViews) {
                        if (linkedView != null) {
                            AlphaUtil.setAlpha(linkedView, 1f);
                        }
                    }
                }
            }
        }
    }
}
