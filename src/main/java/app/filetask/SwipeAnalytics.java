package app.filetask;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Usage events of the swipe panel, such as "ds_ssc" = "ds_sscc" for a camera tap, handed to the
 * app's statistics.
 */
public class SwipeAnalytics {
    public static void reportEvent(Context context, String key, String value) {
        StatisticsManager.getInstance().reportEvent(key, value);
    }
}
