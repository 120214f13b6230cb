package app.filetask;

/**
 * The range along the fast scroller's bar, in pixels, that maps to scroll progress 0 to 1.
 */
public class ThresholdProvider {
    private final float start;
    private final float end;

    public ThresholdProvider(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }
}
