/*
 * Maps a touch event's vertical position to a progress value from 0 to 1 between the start and end
 * bounds of a ThresholdProvider. Positions at or past either bound are clamped.
 */
package app.filetask;

import android.view.MotionEvent;

public abstract class EdgeProgressCalculator implements ProgressSource {
    private final ThresholdProvider bounds;

    public EdgeProgressCalculator(ThresholdProvider thresholdProvider) {
        bounds = thresholdProvider;
    }

    @Override
    public float getProgress(MotionEvent motionEvent) {
        float y = motionEvent.getY();
        // Both bound checks come before the division, so when start equals end every y hits one of
        // them and the division never sees a zero span.
        if (y <= bounds.getStart()) {
            return 0.0f;
        }
        if (y >= bounds.getEnd()) {
            return 1.0f;
        }
        // The ratio is measured from start: start 100, end 400, y 250 gives 0.5.
        return (y - bounds.getStart()) / (bounds.getEnd() - bounds.getStart());
    }
}
