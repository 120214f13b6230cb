package com.pelvorix.android.pop;

import android.os.Environment;

/**
 * The app's visible folder on the primary storage (backups); the scanner leaves it out.
 */
public class AppFolders {
   public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/backups";
}
