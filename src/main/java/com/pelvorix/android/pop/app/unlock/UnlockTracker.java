package com.pelvorix.android.pop.app.unlock;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.AppLog;

/**
 * The unlock offers' statistics: the ad loaded, an offer failed (1 no config, 2 no lock, 3 no
 * network, 4 not locked, 5 too soon, 6 shown enough, 7 no ad, 8 no activity, 9 no notification),
 * and the ad's error codes.
 */
public class UnlockTracker {
    private static final String TAG = "Unlock";

    public static void recordSuccess() {
        StatisticsManager.getInstance().reportEvent("unlock_ad_loaded", "ok");
    }

    public static void recordFailure(Object action, int reason) {
        AppLog.d(TAG, action.getClass().getSimpleName() + " not offered: " + reason);
        StatisticsManager.getInstance().reportEvent("unlock_offer_fail", String.valueOf(reason));
    }

    public static void recordError(int code) {
        StatisticsManager.getInstance().reportEvent("unlock_ad_error", String.valueOf(code));
    }
}
