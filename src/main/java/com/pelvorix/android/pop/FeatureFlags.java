package com.pelvorix.android.pop;

/**
 * Build switches.
 */
public class FeatureFlags {
   // When set, every file chooser lists hidden files whatever the preference says.
   public static boolean showHiddenFiles = false;
}
