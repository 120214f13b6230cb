package com.lemon.sweetcandy;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import app.filetask.BatteryMonitor;

/**
 * Charging figures of the lock screen.
 */
public class ChargeUtils {

    /**
     * Seconds until the battery is full: the system's estimate where it has one, else the pace of
     * the current charge so far; -1 when neither is known.
     */
    public static long getRemainingChargeTime(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            long millis = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).computeChargeTimeRemaining();
            if (millis > 0) {
                return millis / 1000;
            }
        }
        BatteryMonitor monitor = BatteryMonitor.getInstance(context);
        BatteryMonitor.BatteryStatus start = monitor.getChargeStart();
        BatteryMonitor.BatteryStatus now = monitor.getStatus();
        if (start == null || now == null || now.level <= start.level) {
            return -1;
        }
        return (now.time - start.time) / 1000 * (100 - now.level) / (now.level - start.level);
    }

    /** Opens the app's own screen, where the storage and memory figures are shown in full. */
    public static void openInfoDetail(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            LockScreenActions.closeLockScreen(context);
        }
    }
}
