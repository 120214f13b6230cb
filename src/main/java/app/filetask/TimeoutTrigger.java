/*
 * Calls a timeout callback once a given wall-clock time has passed since the first tick after
 * creation or pause. create wraps a view listener so that the timeout calls its onPause. tick
 * ignores its millis argument.
 */
package app.filetask;

import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class TimeoutTrigger implements TickListener {

    public static TimeoutTrigger create(long durationMs, final ViewFactory.ViewListener listener) {
        return new TimeoutTrigger(durationMs, new TimeoutTrigger.Callback() {
            @Override
            public void onTimeout() {
                if (listener != null) {
                    listener.onPause();
                }
            }
        });
    }

    private long startTime = 0;
    private long durationMs = 0;
    private TimeoutTrigger.Callback callback = null;

    public TimeoutTrigger(long durationMs, TimeoutTrigger.Callback callback) {
        this.durationMs = durationMs;
        this.callback = callback;
    }

    @Override
    public void pause() {
        this.startTime = 0;
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void tick(int millis) {
        long now = System.currentTimeMillis();

        // Zero marks an unstarted timer, so the first tick only records the start time.
        if (this.startTime == 0) {
            this.startTime = now;
        } else {
            // After expiry, every later tick calls the callback again until pause resets the
            // start.
            if ((now - this.startTime) >= this.durationMs) {
                if (this.callback != null) {
                    this.callback.onTimeout();
                }

                return;
            }
        }
    }

    public interface Callback {
        void onTimeout();
    }
}
