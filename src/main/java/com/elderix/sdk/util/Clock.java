package com.elderix.sdk.util;

import android.os.SystemClock;

/**
 * The SDK's time source: wall-clock time for stamps and schedules, elapsed time for intervals.
 */
public class Clock {

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public long elapsed() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Seconds since the epoch.
     */
    public long unixTime() {
        return currentTime() / 1000;
    }
}
