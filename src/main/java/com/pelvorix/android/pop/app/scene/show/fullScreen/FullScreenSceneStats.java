package com.pelvorix.android.pop.app.scene.show.fullScreen;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * The full-screen scenes' statistics, by style and offered feature.
 */
public class FullScreenSceneStats {

    public static void reportShow(int style, String feature) {
        StatisticsManager.getInstance().reportEvent("scene_full_show", style + "_" + feature);
    }

    public static void reportAction(int style, String feature) {
        StatisticsManager.getInstance().reportEvent("scene_full_click", style + "_" + feature);
    }

    public static void reportSecondAction(int style, String feature) {
        StatisticsManager.getInstance().reportEvent("scene_full_close", style + "_" + feature);
    }
}
