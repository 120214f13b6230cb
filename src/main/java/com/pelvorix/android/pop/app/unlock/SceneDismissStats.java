package com.pelvorix.android.pop.app.unlock;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Why a scene was not shown (19: the daily limit of scenes was reached).
 */
public class SceneDismissStats {

    public static void report(int sceneType, int reason) {
        StatisticsManager.getInstance().reportEvent("scene_dismiss", sceneType + "_" + reason);
    }
}
