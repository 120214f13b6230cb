package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.TypedMap;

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

    // A page asks for the analysis of a path (and the app it is for): the main window opens the
    // analysis page on it.
    public void startAnalysis(String path, String appName) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) {
            TypedMap params = new TypedMap();
            params.put("path", path);
            params.put("appName", appName);
            explorer.openPath("analysis://", params);
        }
    }
}
