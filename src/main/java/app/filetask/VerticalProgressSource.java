package app.filetask;

/**
 * Progress of a vertical drag along the fast scroller's bar, within the bar's bounds.
 */
public class VerticalProgressSource extends EdgeProgressCalculator implements TouchProgressSource {
    public VerticalProgressSource(ThresholdProvider thresholdProvider) {
        super(thresholdProvider);
    }
}
