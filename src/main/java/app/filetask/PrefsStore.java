package app.filetask;

import android.content.Context;

/**
 * The app key and channel the search module was initialised with, kept in its preferences.
 */
public class PrefsStore {
    private static final String PREFS = "search_sdk";

    public static void setAppKey(Context context, String appKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("app_key", appKey).apply();
    }

    public static void setChannel(Context context, String channel) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("channel", channel).apply();
    }
}
