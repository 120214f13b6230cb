package app.filetask;

/**
 * Forwards progress to the callback at most once per whole second, and only while the position has
 * not passed the offset.
 */
public class VideoTimeTracker implements com.elderix.sdk.ui.view.c.d {

    private com.elderix.sdk.ui.view.c.e.a callback = null;
    private int offsetMs = 0;
    private int lastSecond = -1;

    public VideoTimeTracker(final int offsetMs, final com.elderix.sdk.ui.view.c.e.a callback) {
        this.offsetMs = offsetMs;
        this.callback = callback;
    }

    public static VideoTimeTracker create(final com.elderix.sdk.model.f adUnit, final com.elderix.sdk.ui.view.c.e.a callback) {
        int offset = 0;
        if (adUnit.b(com.elderix.sdk.model.a.b.VIDEO)) {
            offset = ((com.elderix.sdk.model.a.h) adUnit.a(com.elderix.sdk.model.a.b.VIDEO)).j();
        }
        return new VideoTimeTracker(offset, callback);
    }

    @Override
    public void A() {
        // Clearing lastSecond lets the next tick report even within the same second.
        lastSecond = -1;
    }

    @Override
    public void B() {
    }

    @Override
    public void C() {

    }

    public void notifyReady() {
        if (callback != null) {
            callback.l();
        }
    }

    public void setOffset(final int offset) {
        this.offsetMs = offset;
    }

    public void notifyFinished() {
        if (callback != null) {
            callback.m();
        }
    }

    @Override
    public void b(int passedTimeInMs) {
        if (callback != null) {
            // 1999 ms gives 1, so ticks from 1000 to 1999 ms produce at most one call.
            int currentSeconds = (int) (passedTimeInMs / 1000);
            if (lastSecond != currentSeconds) {
                lastSecond = currentSeconds;
                // Later seconds are still recorded; they just don't reach the callback.
                if (offsetMs >= passedTimeInMs) {
                    callback.a(offsetMs, passedTimeInMs);
                }
            }
        }
    }
}
