package com.pelvorix.android.pop;

/**
 * Where the user's shortcut files are kept.
 */
public class PopConstants {
   public static final String SHORTCUT_DIR = AppConstants.BASE_PATH + "/shortcuts";
}
