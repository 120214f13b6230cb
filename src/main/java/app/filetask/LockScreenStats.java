package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the lock-screen showings.
 */
public class LockScreenStats {
    private static final String PREFS = "lock_screen_stats";
    private static final String KEY_COUNT = "show_count";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }

    public static void recordShow(Context context) {
        prefs(context).edit().putInt(KEY_COUNT, getCount(context) + 1).apply();
    }
}
