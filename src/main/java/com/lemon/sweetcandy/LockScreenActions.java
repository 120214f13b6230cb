package com.lemon.sweetcandy;

import android.content.Context;
import android.content.Intent;

/**
 * What the lock screen does when the user acts on it.
 */
public class LockScreenActions {
    public static final String ACTION_CLOSE_LOCKSCREEN = "ACTION_CLOSE_LOCKSCREEN";

    /** A tapped card opens its target, so the lock screen gets out of the way. */
    public static void onCardClicked(Context context) {
        closeLockScreen(context);
    }

    /** Closes this app's lock screen if it is open. */
    public static void closeLockScreen(Context context) {
        String packageName = context.getPackageName();
        context.sendBroadcast(new Intent(ACTION_CLOSE_LOCKSCREEN).setPackage(packageName)
                .putExtra("extra_package_name", packageName));
    }
}
