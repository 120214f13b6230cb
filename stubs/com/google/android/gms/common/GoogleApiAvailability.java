// Stand-in for Google Play services (not served). This device has no Play services: the check
// answers SERVICE_MISSING (1), so callers take their path for devices without them.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

   public static final int SERVICE_MISSING = 1;

   private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

   public static GoogleApiAvailability getInstance() {
      return INSTANCE;
   }

   public int isGooglePlayServicesAvailable(Context context) {
      return SERVICE_MISSING;
   }
}
