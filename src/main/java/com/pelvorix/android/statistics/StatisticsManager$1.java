/*
 * Runs one statistics pass in a fixed order: the app stats report, the stats collector, the swipe
 * manager's stats, then StatisticsManager.reportStatistics.
 */
package com.pelvorix.android.statistics;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.swipe.SwipeManager;

import app.filetask.AppStatsReporter;
import app.filetask.StatsCollector;

final class StatisticsManager$1 implements Runnable {
    @Override
    public void run() {
        AppStatsReporter.report(FexApplication.getInstance());
        StatsCollector.getInstance().collect();
        SwipeManager.getInstance().reportStats();
        StatisticsManager.reportStatistics();
    }
}
