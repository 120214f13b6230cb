package app.filetask;

import com.pelvorix.android.pop.AppSettings2;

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
        return AppSettings2.getInstance().getInt(KEY_LAST_TYPE, 0);
    }

    public static int getTodayCount() {
        if (!today().equals(AppSettings2.getInstance().getString(KEY_DAY, null))) {
            return 0;
        }
        return AppSettings2.getInstance().getInt(KEY_COUNT, 0);
    }

    public static void record(int actionType) {
        int count = getTodayCount();
        AppSettings2.getInstance().putString(KEY_DAY, today());
        AppSettings2.getInstance().putInt(KEY_COUNT, count + 1);
        AppSettings2.getInstance().putInt(KEY_LAST_TYPE, actionType);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
