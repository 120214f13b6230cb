package com.pelvorix.android.pop.esclasses;

import android.app.Activity;

/**
 * Sizes of the system bars around an activity's window.
 */
public class SystemBarHelper {
   private final Activity activity;

   public SystemBarHelper(Activity activity) {
      this.activity = activity;
   }

   /**
    * The height of the status bar, 0 when the system does not name one.
    */
   public int getInsetSize() {
      int id = this.activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
      return id > 0 ? this.activity.getResources().getDimensionPixelSize(id) : 0;
   }
}
