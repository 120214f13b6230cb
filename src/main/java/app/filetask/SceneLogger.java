package app.filetask;

import com.pelvorix.android.util.AppLog;

/**
 * The scene engine's log.
 */
public class SceneLogger {
    private static final String TAG = "Scene";

    public static void log(String msg) {
        AppLog.d(TAG, msg);
    }
}
