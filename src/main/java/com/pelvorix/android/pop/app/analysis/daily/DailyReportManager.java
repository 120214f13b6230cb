package com.pelvorix.android.pop.app.analysis.daily;

import com.pelvorix.android.pop.AppState;

/**
 * The daily report of the new files: whether it is sent and at what time of day.
 */
public class DailyReportManager {
    private static DailyReportManager instance;

    public static synchronized DailyReportManager getInstance() {
        if (instance == null) {
            instance = new DailyReportManager();
        }
        return instance;
    }

    public String getReportTime() {
        return AppState.getInstance().getString("daily_report_time", "20:00");
    }

    public boolean isEnabled() {
        return AppState.getInstance().getBoolean("daily_report_enabled", true);
    }

    public void setEnabled(boolean enabled) {
        AppState.getInstance().putBoolean("daily_report_enabled", enabled);
    }
}
