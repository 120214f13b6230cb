/*
 * Reports playback progress to a ViewListener once per whole second, but only while elapsed time
 * has not passed offsetMs, which create sets to the video duration. tick drives the reporting,
 * pause resets the second counter, and notifyReady and notifyFinished forward to onRetry and
 * onShow.
 */
package app.filetask;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.AssetSlot;

public class VideoTimeTracker implements TickListener {

    private ViewFactory.ViewListener callback = null;
    private int offsetMs = 0;
    private int lastSecond = -1;

    public VideoTimeTracker(final int offsetMs, final ViewFactory.ViewListener callback) {
        this.offsetMs = offsetMs;
        this.callback = callback;
    }

    public static VideoTimeTracker create(final com.elderix.sdk.model.AdUnit adUnit, final ViewFactory.ViewListener callback) {
        int offset = 0;
        if (adUnit.hasAsset(AssetSlot.VIDEO)) {
            offset = ((VideoAsset) adUnit.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        return new VideoTimeTracker(offset, callback);
    }

    @Override
    public void pause() {
        // Clearing the last second makes the next tick report even if it falls in the same second
        // as before.
        lastSecond = -1;
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {

    }

    public void notifyReady() {
        if (callback != null) {
            callback.onRetry();
        }
    }

    public void setOffset(final int offset) {
        this.offsetMs = offset;
    }

    public void notifyFinished() {
        if (callback != null) {
            callback.onShow();
        }
    }

    @Override
    public void tick(int passedTimeInMs) {
        if (callback != null) {
            // Example: 2100 ms and 2900 ms both give second 2, so only the first of those ticks
            // reports.
            int currentSeconds = (int) (passedTimeInMs / 1000);
            if (lastSecond != currentSeconds) {
                lastSecond = currentSeconds;
                // Past the offset nothing is sent, but lastSecond is still updated.
                if (offsetMs >= passedTimeInMs) {
                    callback.onProgress(passedTimeInMs, offsetMs);
                }
            }
        }
    }
}
