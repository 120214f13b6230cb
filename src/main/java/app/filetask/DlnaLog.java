package app.filetask;

import android.util.Log;

/**
 * Log output of the DLNA and cast code, under the tag "DLNA" unless a tag is given.
 */
public class DlnaLog {

    private static final String TAG = "DLNA";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }
}
