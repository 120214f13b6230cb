package app.filetask;

import com.pelvorix.android.pop.AppState;

/**
 * The shows of each scene action: the last show time and the show count, under the action's keys.
 */
public class SceneRecords {

    public static long getLastTime(String key) {
        return AppState.getInstance().getLong(key + "_time", 0L);
    }

    public static int getCount(String key) {
        return AppState.getInstance().getInt(key + "_count", 0);
    }

    public static void removeLastTime(String key) {
        AppState.getInstance().putLong(key + "_time", 0L);
    }

    public static void resetCount(String key) {
        AppState.getInstance().putInt(key + "_count", 0);
    }

    /**
     * One more show: now is the last time under timeKey, and countKey counts one more.
     */
    public static void recordShow(String timeKey, String countKey) {
        AppState.getInstance().putLong(timeKey + "_time", System.currentTimeMillis());
        AppState.getInstance().putInt(countKey + "_count", getCount(countKey) + 1);
    }
}
