package app.filetask;

import android.content.Context;

/**
 * Usage events of the swipe panel: a key and a value, such as "ds_ssc" = "ds_sscc" for a camera
 * tap.
 */
public class Analytics2 {
    public static void reportEvent(Context context, String key, String value) {
        SwipeLog.info("Analytics2", key + "=" + value);
    }
}
