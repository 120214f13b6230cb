package com.lemon.sweetcandy;

import android.content.Context;

/**
 * Settings of the lock-screen activity.
 */
public class SweetCandyConfig {
    private static SweetCandyConfig instance;
    private final Context context;

    private SweetCandyConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SweetCandyConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SweetCandyConfig(context);
        }
        return instance;
    }

    /** How long a showing keeps the screen bright; 0 or less keeps no wake lock. */
    public int getWakeLockSeconds() {
        return context.getSharedPreferences("lock_screen_config", Context.MODE_PRIVATE).getInt("wake_lock_seconds", 10);
    }
}
