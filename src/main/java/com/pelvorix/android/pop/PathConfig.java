package com.pelvorix.android.pop;

/**
 * Where the archive tools keep their intermediate files.
 */
public class PathConfig {
   public static String tempDir = AppConstants.BASE_PATH + "/tmp";
}
