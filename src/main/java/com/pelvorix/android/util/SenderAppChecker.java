/*
 * Checks in the background whether any package from a fixed list is installed and, if one is, logs
 * a "sender"/"compete" event. The time of the last check is kept in AppSettings, and 0 means no
 * check has been stored yet. scheduleCompeteReport checks at once on the first run. After that it
 * checks again only when at least 14 whole days have passed, and it stores the new time after each
 * check.
 */
package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.IntentLauncher;

import app.filetask.EventTracker;

public class SenderAppChecker {
    /**
     * Some names appear twice, which costs only an extra lookup because hasSenderApp stops at the
     * first installed match.
     */
    private String[] senderPackages = {"com.lenovo.anyshare.gps", "cn.xender", "com.fshareapps.android", "com.fw.appshare", "com.estmob.android.sendanywhere", "com.appshare.shrethis.appshare", "my.mobi.android.apps4u.btfiletransfer", "com.fshareapps.android", "com.asus.sharerim", "com.dewmobile.kuaiya.play", "com.cmcm.transfer", "com.floriandraschbacher.fastfiletransfer", "it.medieval.blueftp", "com.smarterdroid.wififiletransfer", "com.rhmsoft.fm", "com.mobomarket.share", "com.newpower.apkmanager", "pankdroid.firstproject", "com.appattitude.shareapp", "com.onegogo.explorer", "com.cshare.tools", "com.yschi.MyAppSharer", "com.estmob.android.sendanywhere", "com.delitestudio.filetransferfree", "nz.intelx.send.lite", "com.youchy.android.sendmy", "com.maineavtech.android.grasshopper", "com.phototransfer", "com.infinix.xshare", "com.simpleapp.shareapps", "com.sonymobile.xperiatransfermobile", "com.lenovo.anyshare.cloneit"};

    public long loadCheckDate(Context context) {
        // The default of 0 means no check has been stored yet, and scheduleCompeteReport treats
        // that as the first run.
        return AppSettings.getInstance().getLong("check_senderapp_currentDate", 0L);
    }

    public void saveCheckDate(Context context, long currentDate) {
        AppSettings.getInstance().putLong("check_senderapp_currentDate", currentDate);
    }

    /**
     * Scans the list in order and returns true at the first installed package; it returns false if
     * none is installed.
     */
    public boolean hasSenderApp() {
        boolean hasApp = false;
        int i = 0;
        while (true) {
            if (i < this.senderPackages.length) {
                if (IntentLauncher.isInstalled(this.senderPackages[i])) {
                    hasApp = true;
                    break;
                } else {
                    i++;
                }
            } else {
                break;
            }
        }
        return hasApp;
    }

    public void scheduleCompeteReport(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // First run: check and log, store the current time, then return without applying
                // the 14-day test.
                if (SenderAppChecker.this.loadCheckDate(context) == 0) {
                    if (SenderAppChecker.this.hasSenderApp()) {
                        EventTracker.getInstance().logEvent("sender", "compete", true);
                    }
                    SenderAppChecker.this.saveCheckDate(context, System.currentTimeMillis());
                    return;
                }
                long lastDate = SenderAppChecker.this.loadCheckDate(context);
                // Check again once at least 14 days have passed
                if ((System.currentTimeMillis() - lastDate) / 86400000 >= 14) {
                    try {
                        if (SenderAppChecker.this.hasSenderApp()) {
                            EventTracker.getInstance().logEvent("sender", "compete", true);
                        }
                        // Saving the time restarts the 14-day window whether or not a sender app
                        // was found.
                        SenderAppChecker.this.saveCheckDate(context, System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
