package com.pelvorix.android.pop.utils;

import com.pelvorix.android.pop.R;

import app.filetask.BaseActivity;

/**
 * Window setup shared by the app's activities.
 */
public class ActivityUtils {
   // The status bar takes the colour of the theme's action bar.
   public static void setup(BaseActivity activity) {
      activity.getWindow().setStatusBarColor(activity.getThemeManager().getColor(R.color.actionbar_background));
   }
}
