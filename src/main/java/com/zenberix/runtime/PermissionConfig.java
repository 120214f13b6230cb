package com.zenberix.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * Whether the app's permissions were granted (state 1) or are still to be asked for (0), kept
 * across starts, and which special permissions the start asks for as well.
 */
public class PermissionConfig {
    private static PermissionConfig instance;
    private final SharedPreferences prefs;
    private int state;

    private PermissionConfig(Context context) {
        prefs = context.getSharedPreferences("permission_config", Context.MODE_PRIVATE);
        state = prefs.getInt("state", 0);
    }

    public static synchronized PermissionConfig getInstance() {
        if (instance == null) {
            instance = new PermissionConfig(FexApplication.getInstance());
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void save() {
        prefs.edit().putInt("state", state).apply();
    }

    public boolean isOverlayCheckEnabled() {
        return prefs.getBoolean("check_overlay", false);
    }

    public boolean isFullScreenCheckEnabled() {
        return prefs.getBoolean("check_full_screen", false);
    }
}
