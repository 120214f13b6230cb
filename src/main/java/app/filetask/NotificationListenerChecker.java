/*
 * Reports whether this app's package has a notification listener enabled, by reading the secure
 * setting that lists enabled listeners.
 */
package app.filetask;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class NotificationListenerChecker {

    public static boolean isNotificationListenerEnabled(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");

        if (!TextUtils.isEmpty(enabledListeners)) {
            // The setting holds flattened component names separated by colons; only the package
            // part is compared, ignoring case.
            String[] splitted = enabledListeners.split(":");
            for (String string : splitted) {
                ComponentName cn = ComponentName.unflattenFromString(string);
                if (cn != null && cn.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                        return true;
                }
            }
        }

        return false;
    }
}
