package com.pelvorix.android.pop.app.unlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelvorix.android.pop.FexApplication;

/**
 * The state of the ad-unlock locks: under getPrefKey(lockId), true while the feature is locked.
 * A lock that a config names starts locked; the user's unlock clears it. Also tells whether the
 * app is in use (one of its activities started), as counted by the Tracker the scene engine
 * registers.
 */
public class LockPrefs {
    private static int startedActivities;

    private static SharedPreferences getPrefs() {
        return FexApplication.getInstance().getSharedPreferences("unlock", Context.MODE_PRIVATE);
    }

    public static String getPrefKey(String lockId) {
        return "locked_" + lockId;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static boolean isLocked(String lockId, boolean defValue) {
        return getBoolean(getPrefKey(lockId), defValue);
    }

    /**
     * A lock the config puts in force: locked, unless the user has unlocked it already.
     */
    public static void registerLock(String lockId) {
        if (!getPrefs().contains(getPrefKey(lockId))) {
            getPrefs().edit().putBoolean(getPrefKey(lockId), true).apply();
        }
    }

    public static void setUnlocked(String lockId) {
        getPrefs().edit().putBoolean(getPrefKey(lockId), false).apply();
    }

    public static synchronized boolean isInApp() {
        return startedActivities > 0;
    }

    /**
     * Counts the app's started activities.
     */
    public static class Tracker implements Application.ActivityLifecycleCallbacks {
        public Tracker() {
            synchronized (LockPrefs.class) {
                startedActivities = 0;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (LockPrefs.class) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (LockPrefs.class) {
                startedActivities = Math.max(0, startedActivities - 1);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
