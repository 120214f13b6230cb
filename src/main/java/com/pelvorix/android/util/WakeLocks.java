package com.pelvorix.android.util;

import android.content.Context;
import android.os.PowerManager;

import com.pelvorix.android.pop.FexApplication;

/**
 * One counted partial wake lock that keeps the CPU up while tasks run.
 */
public class WakeLocks {

    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) FexApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pop:task");
            wakeLock.setReferenceCounted(true);
        }
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
