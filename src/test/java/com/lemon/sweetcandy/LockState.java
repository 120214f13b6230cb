package com.lemon.sweetcandy;

import java.lang.reflect.Field;

/**
 * Drops the lock screen's process-wide singletons, which outlive the application of one test.
 */
public class LockState {
   public static void reset() throws Exception {
      String[][] fields = {{"com.lemon.sweetcandy.MakingManager", "instance", "appContext"},
            {"com.lemon.sweetcandy.LockScreenConfig", "instance"}, {"com.lemon.sweetcandy.SweetCandyConfig", "instance"},
            {"com.lemon.sweetcandy.ad.AdvertDataMgr", "instance"}, {"app.filetask.CardManager", "instance"},
            {"app.filetask.NotificationMgr", "instance"}, {"app.filetask.BatteryMonitor", "instance"},
            {"app.filetask.InfoItemManager", "instance"}};
      for (String[] names : fields) {
         for (int i = 1; i < names.length; i++) {
            Field field = Class.forName(names[0]).getDeclaredField(names[i]);
            field.setAccessible(true);
            field.set(null, null);
         }
      }
   }
}
