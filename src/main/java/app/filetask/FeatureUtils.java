package app.filetask;

import android.content.Context;

/**
 * Whether the lock screen's ad trigger can work: its page loads an ad, which needs the network.
 */
public class FeatureUtils {
    public static boolean isSupported(Context context) {
        return NetUtils.isNetworkConnected(context);
    }
}
