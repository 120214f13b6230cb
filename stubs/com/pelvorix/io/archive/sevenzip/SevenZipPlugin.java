package com.pelvorix.io.archive.sevenzip;

import android.content.Context;

/**
 * Stand-in for the 7-Zip plugin, an outside app that opens the archives the built-in engine can't.
 * The plugin is not shipped, so it always reports that it is not installed.
 */
public class SevenZipPlugin {

    public static final String PLUGIN_ID = "sevenzip";

    public static boolean isAvailable(Context context, String pluginId) {
        return false;
    }
}
