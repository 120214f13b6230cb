package com.pelvorix.android.pop;

import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * The app's folders on the primary storage and its version.
 */
public class AppConstants {
   // The app's hidden folder; the media scanner leaves it out.
   public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/.pelvorix";
   public static final String APP_DIR = BASE_PATH;
   public static final String ARCHIVE_TEMP_DIR = BASE_PATH + "/archive_tmp";

   public static int getVersionCode() {
      FexApplication app = FexApplication.getInstance();
      try {
         return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         return 0;
      }
   }
}
