package com.zenberix.runtime;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.os.Build;
import android.provider.Settings;

/**
 * The special permissions (drawing over other apps, writing system settings) and the system
 * settings that need them.
 */
public class PermissionChecker {

    public static boolean hasOverlayPermission(Context context) {
        return PermissionUtils.hasOverlayPermission(context);
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean isGranted(Context context) {
        return hasWriteSettingsPermission(context);
    }

    // The mode of an app operation for this app (0 allowed, 1 ignored); allowed when it can't be read.
    public static int checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(manager, op, Process.myUid(), context.getPackageName());
            return (Integer) mode;
        } catch (Exception e) {
            return AppOpsManager.MODE_ALLOWED;
        }
    }

    // False when the setting can't be written (no permission).
    public static boolean putInt(Context context, ContentResolver resolver, String name, int value) {
        try {
            return Settings.System.putInt(resolver, name, value);
        } catch (SecurityException e) {
            return false;
        }
    }

    public static int getInt(Context context, ContentResolver resolver, String name, int defaultValue) {
        try {
            return Settings.System.getInt(resolver, name, defaultValue);
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    public static Uri getUriFor(Context context, String name) {
        return Settings.System.getUriFor(name);
    }
}
