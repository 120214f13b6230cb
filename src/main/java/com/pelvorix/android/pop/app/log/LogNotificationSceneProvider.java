package com.pelvorix.android.pop.app.log;

import app.filetask.LogSceneProvider;

/**
 * New files of an app the log follows (type 54), shown as a log notification.
 */
public class LogNotificationSceneProvider extends LogSceneProvider {

    @Override
    public boolean supportsType(int type) {
        return type == 54;
    }
}
