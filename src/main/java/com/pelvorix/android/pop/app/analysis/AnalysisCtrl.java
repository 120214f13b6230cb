package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * The storage analysis: what it reports about its use.
 */
public class AnalysisCtrl {
    private static AnalysisCtrl instance;

    public static synchronized AnalysisCtrl getInstance() {
        if (instance == null) {
            instance = new AnalysisCtrl();
        }
        return instance;
    }

    // An event of the analysis, reported at once or kept with the usage events.
    public void reportEvent(boolean immediate, String event) {
        if (immediate) {
            StatisticsManager.getInstance().reportAction("analysis", event);
        } else {
            StatisticsManager.getInstance().logEvent("analysis", event);
        }
    }
}
