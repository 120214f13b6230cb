/*
 * Wraps android.util.Log so every message is written under one fixed tag, with the caller's tag
 * moved into a "[tag] " prefix of the message. Nothing is logged unless the public static enabled
 * switch is true, and it starts false. The exception variants append the full stack trace text to
 * the message.
 */
package app.filetask;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 对log日志进行了相关的格式化的操作
 */
public class SwipeLog {

    /**
     * This field is not final, so other code can turn logging on at run time. Every logging method
     * checks it before building any string.
     */
    public static  boolean enabled = false;
    public static final String TAG = "Du-Swipe";

    //就是获得该exception的调用链
    public static String getStackTrace(Throwable throwable) {
        // This sets only the starting capacity; the StringWriter grows for longer traces.
        final int BUFFER_SIZE = 1024;
        Writer writer = new StringWriter(BUFFER_SIZE);
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // Closing flushes the PrintWriter, so the whole trace is in the StringWriter before
        // toString reads it.
        printWriter.close();
        return writer.toString();
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(TAG, formatMessage(tag, msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(TAG, formatMessage(tag, msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(TAG, formatMessage(tag, msg));
        }
    }

    public static void warnWithException(String tag, String msg, Throwable error) {
        if (enabled) {
            // For example, tag "Net" with msg "fail" is logged as "[Net] fail Exception: "
            // followed by the trace lines.
            msg += " Exception: " + getStackTrace(error);
            Log.w(TAG, formatMessage(tag, msg));
        }
    }

    public static void error(String tag, String msg, Throwable error) {
        if (enabled) {
            msg += " Exception: " + getStackTrace(error);
            Log.e(TAG, formatMessage(tag, msg));
        }
    }

    public static void errorMessage(String tag, String msg) {
        if (enabled) {
            Log.e(TAG, formatMessage(tag, msg));
        }
    }

    public static void debugFormat(String tag, String fmt, Object ...args) {
        printLog(Log.DEBUG, tag, fmt, args);
    }

    public static void printLog(int level, String tag, String fmt, Object ...args) {
        if (enabled) {
            // String.format runs only when logging is enabled. A format string that does not fit
            // its arguments throws IllegalFormatException here.
            String userFmt = String.format(fmt, args);
            // This uses the same "[tag] msg" shape as formatMessage, but goes through Log.println
            // so the caller picks the level.
            Log.println(level, TAG, String.format("[%s] %s", tag, userFmt));
        }
    }

    public static void printIfLoggable(int level, String tag, String fmt, Object ...args) {
        // Log.isLoggable is checked against the caller's tag, while the line itself is still
        // written under TAG.
        if (enabled && Log.isLoggable(tag, level)) {
            printLog(level, tag, fmt, args);
        }
    }

    private static String formatMessage(String tag, String msg) {
        return "[" + tag + "] " + msg;
    }
}
