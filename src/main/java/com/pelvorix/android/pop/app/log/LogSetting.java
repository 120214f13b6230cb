package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.AppState;

/**
 * The settings of the new-file log.
 */
public class LogSetting {
    // The source of a log page opened from the log's settings.
    public static final String INPUT_TYPE = "log_setting";
    private static LogSetting instance;

    public static synchronized LogSetting getInstance() {
        if (instance == null) {
            instance = new LogSetting();
        }
        return instance;
    }

    // Whether the log takes in the files that the preinstalled apps save.
    public boolean isPsAppsEnabled() {
        return AppState.getInstance().getBoolean("log_ps_apps", true);
    }

    public void setPsAppsEnabled(boolean enabled) {
        AppState.getInstance().putBoolean("log_ps_apps", enabled);
    }
}
