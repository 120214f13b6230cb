package app.filetask;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Usage events of the lock screen, each a key and a value, handed on to the app's statistics.
 */
public class Analytics {

    public static void reportEvent(Context context, String key, String value) {
        StatisticsManager.getInstance().reportEvent(key, value);
    }

    public static void logEvent(Context context, String key, String value) {
        reportEvent(context, key, value);
    }

    /** An event of the lock screen itself, such as 3 for a showing with the screen on. */
    public static void reportEvent(Context context, int event) {
        reportEvent(context, "ls_e", String.valueOf(event));
    }

    /** An event about the app whose package is given. */
    public static void reportAppEvent(Context context, String key, String packageName) {
        reportEvent(context, key, packageName);
    }

    /** The result of an ad request: 7 load error, 8 unanswered at pause, other codes skipped. */
    public static void reportAdResult(Context context, int result, int errorCode) {
        reportEvent(context, "ls_ar", result + "_" + errorCode);
    }

    public static void reportAdLoadTime(Context context, long millis) {
        reportEvent(context, "ls_alt", String.valueOf(millis));
    }

    public static void reportShowDuration(Context context, long millis) {
        reportEvent(context, "ls_sd", String.valueOf(millis));
    }

    public static void reportAdShow(Context context, int position, String source) {
        reportEvent(context, "ls_as", position + "_" + source);
    }

    public static void reportAdClick(Context context, String openMethod, int position, String source) {
        reportEvent(context, "ls_ac", openMethod + "_" + position + "_" + source);
    }

    /** A tap on a screen: which screen and which control. */
    public static void trackEvent(Context context, String screen, String action) {
        reportEvent(context, screen, action);
    }

    /** A screen was shown. */
    public static void trackScreen(Context context, String screen) {
        reportEvent(context, "screen", screen);
    }

    /** The user asked for an analysis of the storage. */
    public static void track(Context context) {
        reportEvent(context, "analysis", "start");
    }

    /** A storage opened from the home list. */
    public static void trackStorageOpen(Context context, String path) {
        reportEvent(context, "storage_open", path);
    }

    /** The windows button of the tab bar. */
    public static void reportTabSwitchClick(Context context) {
        reportEvent(context, "tab_switch", "click");
    }
}
