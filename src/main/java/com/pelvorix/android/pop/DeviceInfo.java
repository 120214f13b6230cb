package com.pelvorix.android.pop;

import android.os.Build;

/**
 * How this device introduces itself to others (file sharing).
 */
public class DeviceInfo {
   public static String getDeviceName() {
      return Build.MODEL;
   }
}
