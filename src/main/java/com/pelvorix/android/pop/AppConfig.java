package com.pelvorix.android.pop;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.pelvorix.android.pop.utils.NetworkPolicy;

import java.io.File;

/**
 * Build configuration of this edition, and the names of the storages.
 */
public class AppConfig {
   public static final boolean REFRESH_PCS_PAGE = true;
   public static final boolean USE_WIDE_VIEW = false;
   public static boolean castDisabled = false;
   public static boolean compactMode = false;
   public static boolean useAltRoot = false;
   public static boolean pcsEnabled = NetworkPolicy.isPcsEnabled();

   /**
    * The system's name for the storage volume at path ("Internal shared storage", "SD card"), or
    * null when no mounted volume is there.
    */
   public static String getStorageName(String path) {
      FexApplication app = FexApplication.getInstance();
      StorageManager sm = (StorageManager)app.getSystemService(android.content.Context.STORAGE_SERVICE);
      StorageVolume volume = sm == null ? null : sm.getStorageVolume(new File(path));
      return volume == null ? null : volume.getDescription(app);
   }
}
