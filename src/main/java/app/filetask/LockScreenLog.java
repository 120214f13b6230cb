package app.filetask;

import android.util.Log;

/**
 * Debug log of the lock screen; writes only in debug builds.
 */
public class LockScreenLog {
    public static final boolean DEBUG = false;
    public static final boolean ENABLED = DEBUG;
    public static final boolean enabled = DEBUG;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logFormat(String tag, String format, Object[] args) {
        if (DEBUG) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (DEBUG) {
            Log.e(tag, msg, t);
        }
    }
}
