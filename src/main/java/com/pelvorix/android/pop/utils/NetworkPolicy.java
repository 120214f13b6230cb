package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;

import java.util.Locale;

/**
 * Which network services this edition offers, and the user's region.
 */
public class NetworkPolicy {
   // This is the global edition of the app.
   public static boolean isGlobalEdition() {
      return true;
   }

   // The vendor cloud (pcs) is offered only outside the global edition.
   public static boolean isPcsEnabled() {
      return !isGlobalEdition();
   }

   // Restricted mode keeps the app away from online services.
   public static boolean isRestricted() {
      return FexApplication.getInstance().restrictedMode;
   }

   public static boolean isAllowed() {
      return !isRestricted();
   }

   /**
    * The country code of the SIM, or of the locale when there is none, upper case.
    */
   public static String getRegion() {
      TelephonyManager tm = (TelephonyManager)FexApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
      String code = tm == null ? null : tm.getSimCountryIso();
      if(TextUtils.isEmpty(code)) {
         code = Locale.getDefault().getCountry();
      }
      return code.toUpperCase(Locale.US);
   }
}
