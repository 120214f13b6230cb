/*
 * Turns per-activity resume and pause calls into app-wide foreground and background events.
 * onResume and onPause keep a count of resumed activities. The first resume from zero reports
 * onResumed and, if no foreground session is open, onForeground, and it records startTime. When
 * the count returns to zero, onPaused is reported and backgroundTask runs 2000 ms later; it
 * reports onBackground only if the count is still zero, so a quick switch between activities does
 * not end the session. The atomic flag keeps onResumed and onPaused alternating.
 */
package com.elderix.sdk.ui.viewability;

import android.os.Handler;

import com.elderix.sdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForegroundTracker {
    private Handler handler = null;
    private int activityCount = 0;
    private long startTime = 0;
    private Listener listener = null;
    private AtomicBoolean resumed = new AtomicBoolean();
    private Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            if (activityCount == 0) {
                if (listener != null) {
                    // The duration covers the whole foreground session plus the 2 s wait: a
                    // foreground at 10,000 ms and a last pause at 40,000 ms gives a task at 42,000
                    // that reports 32,000, cast to int.
                    listener.onBackground((int) (System.currentTimeMillis() - startTime));
                }
                // Resetting to 0 marks the session closed, so the next resume reports onForeground
                // again.
                startTime = 0;
            }
        }
    };

    public ForegroundTracker(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void onResume() {
        int oldCount = activityCount;
        activityCount++;

        if (oldCount == 0 && resumed.compareAndSet(false, true)) {
            if (listener != null) {
                listener.onResumed();
            }

            // A nonzero startTime means the app came back within the delay, so onForeground is
            // skipped; the pending backgroundTask still runs but finds the count above zero and
            // does nothing.
            if (startTime == 0) {
                if (listener != null) {
                    listener.onForeground();
                }
                handler.removeCallbacks(backgroundTask);
                startTime = System.currentTimeMillis();
            }
            Logger.logVerboseTagged("APP_STATE", "onActivityResume - count: %s", new Object[]{String.valueOf(activityCount)});
            return;
        }

        Logger.logVerboseTagged("APP_STATE", "[Wrong] onActivityResume has been called before - count: %s", new Object[]{String.valueOf(activityCount)});
    }

    public void onPause() {
        activityCount--;

        if (activityCount == 0 && resumed.compareAndSet(true, false)) {
            if (listener != null) {
                listener.onPaused();
            }

            // The app counts as backgrounded only if no activity resumes within the delay.
            handler.removeCallbacks(backgroundTask);
            handler.postDelayed(backgroundTask, 2000);
            Logger.logVerboseTagged("APP_STATE", "onActivityPause - count: %s", new Object[]{String.valueOf(activityCount)});

        } else {
            Logger.logVerboseTagged("APP_STATE", "[Wrong] onActivityPause has been called before - count: %s", new Object[]{String.valueOf(activityCount)});
        }
        // An unmatched pause can drive the count below zero, so it is clamped and the next resume
        // starts again from zero.
        if (activityCount < 0) {
            activityCount = 0;
        }
    }

    public interface Listener {
        void onForeground();

        void onBackground(int duration);

        void onResumed();

        void onPaused();
    }
}
