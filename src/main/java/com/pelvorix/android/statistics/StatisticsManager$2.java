/*
 * Runnable whose run only calls StatisticsManager.uploadStatistics.
 */
package com.pelvorix.android.statistics;

final class StatisticsManager$2 implements Runnable {
    @Override
    public void run() {
        StatisticsManager.uploadStatistics();
    }
}
