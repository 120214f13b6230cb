package com.lemon.sweetcandy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The lock screen's switches, limits and counters, kept in the preferences "lock_screen_config".
 * Limits (daily trigger showings, notification-guide count, interval and protect time) have
 * defaults that the preferences may override.
 */
public class LockScreenConfig {
    private static final long HOUR = 60 * 60 * 1000L;
    private static LockScreenConfig instance;
    private final SharedPreferences prefs;
    private final Context context;

    private LockScreenConfig(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences("lock_screen_config", Context.MODE_PRIVATE);
    }

    public static synchronized LockScreenConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenConfig(context);
        }
        return instance;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    public boolean isLockScreenEnabled() {
        return prefs.getBoolean("lock_screen_enabled", false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        put("lock_screen_enabled", enabled);
    }

    /** Whether notifications are shown on the lock screen. */
    public boolean isMessageEnabled() {
        return prefs.getBoolean("message_enabled", true);
    }

    public void setMessageEnabled(boolean enabled) {
        put("message_enabled", enabled);
    }

    public boolean isLabelEnabled() {
        return prefs.getBoolean("label_enabled", false);
    }

    /** 5: only the call-to-action of a video ad opens it. */
    public int getAdClickMode() {
        return prefs.getInt("ad_click_mode", 0);
    }

    public long getFirstShowTime() {
        return prefs.getLong("first_show_time", 0);
    }

    public void initFirstShowTime() {
        put("first_show_time", System.currentTimeMillis());
    }

    /** The notification guide's protect time spares new users: it counts from the app's install. */
    public long getFirstOpenTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // the plane trigger and its ad page

    /** Whether the trigger is switched off. */
    public boolean isDisabled() {
        return prefs.getBoolean("trigger_disabled", false);
    }

    /** Trigger showings allowed a day. */
    public int getDailyLimit() {
        return prefs.getInt("trigger_daily_limit", 3);
    }

    public long getLastShowTime() {
        return prefs.getLong("trigger_last_show_time", 0);
    }

    public void setLastShowTime(long time) {
        put("trigger_last_show_time", time);
    }

    public int getShownCount() {
        return prefs.getInt("trigger_shown_count", 0);
    }

    public void setShownCount(int count) {
        put("trigger_shown_count", count);
    }

    public void incrementShownCount() {
        setShownCount(getShownCount() + 1);
    }

    public int getTriggerClickCount() {
        return prefs.getInt("trigger_click_count", 0);
    }

    public void setTriggerClickCount(int count) {
        put("trigger_click_count", count);
    }

    // notifications and the notification-access guide

    public boolean isNotiTakeOver() {
        return prefs.getBoolean("noti_take_over", false);
    }

    public void setNotiTakeOver(boolean takeOver) {
        put("noti_take_over", takeOver);
    }

    /** Set when the user turns off a working take-over; the guide then stops asking. */
    public void setNotiTakeOverClosed(boolean closed) {
        put("noti_take_over_closed", closed);
    }

    public boolean isNotiGuideDisabled() {
        return prefs.getBoolean("noti_take_over_closed", false);
    }

    public boolean isNotiGuideSwitchOn() {
        return prefs.getBoolean("noti_guide_switch", true);
    }

    public long getNotiGuideProtectTime() {
        return prefs.getLong("noti_guide_protect_time", 24 * HOUR);
    }

    public int getNotiGuideShowLimit() {
        return prefs.getInt("noti_guide_show_limit", 3);
    }

    public long getNotiGuideInterval() {
        return prefs.getLong("noti_guide_interval", 24 * HOUR);
    }

    public int getNotiGuideShowCount() {
        return prefs.getInt("noti_guide_show_count", 0);
    }

    public void setNotiGuideShowCount(int count) {
        put("noti_guide_show_count", count);
    }

    public long getNotiGuideLastShowTime() {
        return prefs.getLong("noti_guide_last_show_time", 0);
    }

    public void setNotiGuideLastShowTime(long time) {
        put("noti_guide_last_show_time", time);
    }
}
