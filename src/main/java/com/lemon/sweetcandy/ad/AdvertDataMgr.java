package com.lemon.sweetcandy.ad;

import android.content.Context;

import app.filetask.NetUtils;

/**
 * Decides whether the lock screen requests its big ad. An ad shown within the last minute is not
 * followed by another, so waking the screen again and again does not request ad after ad.
 */
public class AdvertDataMgr {
    /** Result codes of getAdStatus other than -1 (load). */
    public static final int STATUS_NO_NETWORK = 1;
    public static final int STATUS_TOO_SOON = 2;
    private static final long MIN_INTERVAL = 60 * 1000L;

    private static AdvertDataMgr instance;
    private final Context context;
    private long lastShowTime;

    private AdvertDataMgr(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdvertDataMgr getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertDataMgr(context);
        }
        return instance;
    }

    /** -1 when an ad may be requested, else the reason it may not. */
    public int getAdStatus() {
        if (!NetUtils.isNetworkConnected(context)) {
            return STATUS_NO_NETWORK;
        }
        if (lastShowTime > 0 && System.currentTimeMillis() - lastShowTime < MIN_INTERVAL) {
            return STATUS_TOO_SOON;
        }
        return -1;
    }

    public void onAdShown() {
        lastShowTime = System.currentTimeMillis();
    }
}
