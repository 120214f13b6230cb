package app.filetask;

/**
 * Places the fast scroller's handle for a scroll progress: 0 at the start of the range, 1 at its
 * end.
 */
public class HandlePositionCalculator {
    private final ThresholdProvider bounds;

    public HandlePositionCalculator(ThresholdProvider thresholdProvider) {
        bounds = thresholdProvider;
    }

    public float getPosition(float progress) {
        return bounds.getStart() + (bounds.getEnd() - bounds.getStart()) * progress;
    }
}
