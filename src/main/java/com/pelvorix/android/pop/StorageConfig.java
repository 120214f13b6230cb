package com.pelvorix.android.pop;

import android.os.Environment;

/**
 * The storage paths the app starts from: the primary storage and the user's home folder on it.
 */
public class StorageConfig {
   private static final StorageConfig instance = new StorageConfig();

   public static StorageConfig getInstance() {
      return instance;
   }

   public static String getPrimaryStoragePath() {
      return Environment.getExternalStorageDirectory().getPath();
   }

   public static String getDefaultPath() {
      return getPrimaryStoragePath();
   }

   public static String getDefaultStoragePath() {
      return getPrimaryStoragePath();
   }

   public static String getRootPath() {
      return getPrimaryStoragePath();
   }

   // The storage the app is working on.
   public static String getCurrentPath() {
      return getPrimaryStoragePath();
   }

   public static String getHomePath() {
      return AppSettings.getInstance().getHomePath(getDefaultPath());
   }
}
