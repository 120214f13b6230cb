package com.pelvorix.android.pop;

import android.os.Build;

/**
 * The Android release the app runs on.
 */
public class SystemInfo {
   public static int getSdkInt() {
      return Build.VERSION.SDK_INT;
   }
}
