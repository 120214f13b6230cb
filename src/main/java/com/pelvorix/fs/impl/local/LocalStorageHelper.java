package com.pelvorix.fs.impl.local;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The device's own storage settings, where a storage that refuses writes is set up again.
 */
public class LocalStorageHelper {

    public static void showStorageSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no settings screen on this device
        }
    }
}
