/*
 * Keeps one static int between a record call and a lock call. recordValue stores a pending value
 * and its time unless locked, and setLocked(true) promotes it to cachedValue only if it was
 * recorded at most 3000 ms earlier, otherwise zero. Unlocking zeroes cachedValue.
 */
package com.lemon.sweetcandy.ad;

import android.os.SystemClock;

/**
 * 锁定时，若值在3秒内记录过则生效，否则清零；解锁时清零。
 */
public class AdTimeWindow {
    private static int pendingValue = 0;
    private static int cachedValue = 0;
    private static boolean locked = false;

    private static long recordTime;

    public static int getCachedValue() {
        return cachedValue;
    }

    /**
     * if time-window locked , any other recordValue-operation would be ignored.
     * */
    public static void recordValue(int value) {
        if (locked) {
            return;
        }
        pendingValue = value;
        recordTime = SystemClock.elapsedRealtime();
    }

    public static void setLocked(boolean flag) {
        locked = flag;
        if (locked) {
            // For example, a value recorded at 10,000 ms and locked at 12,500 ms is 2,500 ms old
            // and kept. Because recordTime is then reset to 0, a second lock without a new record
            // reads 0.
            if (SystemClock.elapsedRealtime() - recordTime > 3000) {
                cachedValue = 0;
            } else {
                cachedValue = pendingValue;
            }
            recordTime = 0;

        } else {
            cachedValue = 0;
        }
    }
}
