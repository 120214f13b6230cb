package com.pelvorix.android.pop.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size, orientation and device class.
 */
public class DeviceUtils {
   public static int getDimenPx(Context context, int dimenId) {
      return context.getResources().getDimensionPixelSize(dimenId);
   }

   public static int getScreenWidth(Context context) {
      return context.getResources().getDisplayMetrics().widthPixels;
   }

   public static int getScreenHeight(Context context) {
      return context.getResources().getDisplayMetrics().heightPixels;
   }

   public static int[] getScreenSize(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      return new int[] {dm.widthPixels, dm.heightPixels};
   }

   public static boolean isPortrait(Context context) {
      return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
   }

   public static boolean isLandscape(Context context) {
      return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
   }

   // Large and extra-large screens count as tablets.
   public static boolean isTablet(Context context) {
      int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
   }

   // Wide enough for a side panel next to the content: 600 dp on the shorter side.
   public static boolean isWideScreen(Context context) {
      return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
   }

   // Wide enough for the wider drawers: 720 dp on the shorter side.
   public static boolean useWideLayout(Context context) {
      return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
   }

   // Slow devices show a loading hint while lists fill.
   public static boolean shouldShowLoadingHint(Context context) {
      return ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
   }
}
