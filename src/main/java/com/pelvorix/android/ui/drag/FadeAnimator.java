/*
 * Animates a progress value between 0 and 1 over duration milliseconds, posting a frame runnable
 * on a Handler about every 33 ms. Each frame, the start and the end are reported to a
 * FadeListener. fadeAt acts only when the direction changes. When idle it starts a run; while
 * running it moves startTime so the fade reverses from its current progress.
 */
package com.pelvorix.android.ui.drag;

import android.os.Handler;
import android.os.SystemClock;

public class FadeAnimator {

    int duration;

    boolean animating;

    boolean showing;

    long startTime;

    FadeListener listener;

    Handler handler;

    float progress;

    Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            long startTime = FadeAnimator.this.startTime;
            long now = SystemClock.uptimeMillis() - startTime;
            int duration = FadeAnimator.this.duration;

            // For example, with a duration of 300 and 150 ms elapsed, prog is 0.5. A fade-out
            // turns that into 1 - 0.5.
            float prog = now / (float) duration;

            if (!showing)
                prog = 1f - prog;

            if (prog > 1.0f)
                prog = 1.0f;
            else if (prog < 0.0f)
                prog = 0.0f;

            final float oldProgress = progress;
            progress = prog;

            listener.onFadeUpdate(prog, oldProgress);

            // Rounds up to the next 33 ms step. For example, 100 ms elapsed gives 33*(3+1) = 132.
            long nextFrame = 33 * ((int) (now / 33) + 1);

            if (now < duration)
                handler.postAtTime(this, nextFrame + startTime);

            if (now >= duration) {
                listener.onFadeEnd();
                animating = false;
            }
        }
    };

    public FadeAnimator(boolean shown, int duration, FadeListener listener) {
        this.progress = shown ? 1f : 0f;
        this.showing = shown;
        this.duration = duration;
        this.listener = listener;
        handler = new Handler();
    }

    public void fadeTo(boolean showing) {
        fadeAt(showing, SystemClock.uptimeMillis());
    }

    public void fadeAt(boolean showing, long time) {
        if (showing == this.showing)
            return;
        if (!animating) {
            startTime = time;
            animating = true;
            listener.onFadeStart();
            long now = SystemClock.uptimeMillis();
            handler.postAtTime(frameUpdater, now + 33);
        } else {
            // reverse direction mid-animation: shift the start so progress continues from here
            long now = SystemClock.uptimeMillis();
            long fromStart = now - startTime;
            // For example, with a duration of 300 and 100 ms elapsed while showing, the start
            // moves to now - 200. The next frame then reads 1 - 200/300, which keeps progress near
            // 0.33.
            long newTimeLeft = fromStart - duration;
            startTime = now + newTimeLeft;
        }
        this.showing = showing;
    }
}
