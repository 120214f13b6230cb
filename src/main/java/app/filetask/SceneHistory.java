package app.filetask;

import com.pelvorix.android.pop.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The scenes shown over all scenes: the type of the last shown action and today's count.
 */
public class SceneHistory {
    private static final String KEY_LAST_TYPE = "scene_last_action_type";
    private static final String KEY_DAY = "scene_count_day";
    private static final String KEY_COUNT = "scene_count_today";

    public static int getLastActionType() {
        return AppState.getInstance().getInt(KEY_LAST_TYPE, 0);
    }

    public static int getTodayCount() {
        if (!today().equals(AppState.getInstance().getString(KEY_DAY, null))) {
            return 0;
        }
        return AppState.getInstance().getInt(KEY_COUNT, 0);
    }

    public static void record(int actionType) {
        int count = getTodayCount();
        AppState.getInstance().putString(KEY_DAY, today());
        AppState.getInstance().putInt(KEY_COUNT, count + 1);
        AppState.getInstance().putInt(KEY_LAST_TYPE, actionType);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
