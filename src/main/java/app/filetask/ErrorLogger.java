package app.filetask;

import com.elderix.sdk.util.Logger;

/**
 * Reports a failure that the ad SDK's public classes caught, so that it reaches the SDK log
 * instead of the host app.
 */
public class ErrorLogger {

    public static void report(Throwable t) {
        Logger.logException(t);
    }
}
