package app.filetask;

import com.pelvorix.android.pop.AppSettings;

/**
 * The storage notification's setting (on unless the user turns it off).
 */
public class StorageStatus {
    public static final String KEY_NOTIFICATION = "sd_notification_enabled";

    public static boolean isNotificationEnabled() {
        return AppSettings.getInstance().getBoolean(KEY_NOTIFICATION, true);
    }
}
