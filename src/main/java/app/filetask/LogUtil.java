package app.filetask;

import android.util.Log;

import com.elderix.sdk.util.Logger;

/**
 * The mediation SDK's own log: I2WAPI.init turns it on with its verboseLog argument (the ad SDK's
 * Logger follows the develop mode instead). Failures caught in the public classes are always
 * passed to Logger.
 */
public class LogUtil {

    private static boolean verbose = false;

    public static void setVerbose(boolean verbose) {
        LogUtil.verbose = verbose;
    }

    public static void log(String tag, String format, String... args) {
        if (verbose) {
            Log.v(tag, String.format(format, (Object[]) args));
        }
    }

    public static void logException(Throwable t) {
        Logger.logException(t);
    }
}
