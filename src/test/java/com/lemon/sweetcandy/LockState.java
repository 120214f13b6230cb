package com.lemon.sweetcandy;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Drops the lock screen's process-wide singletons, which outlive the application of one test. The
 * application's own MakingManager stays; one left by an earlier application goes.
 */
public class LockState {
   public static void reset() throws Exception {
      String[] singletons = {"com.lemon.sweetcandy.LockScreenConfig", "com.lemon.sweetcandy.SweetCandyConfig",
            "com.lemon.sweetcandy.ad.AdvertDataMgr", "app.filetask.CardManager", "app.filetask.NotificationMgr",
            "app.filetask.BatteryMonitor", "app.filetask.InfoItemManager", "com.lemon.sweetcandy.MakingManager"};
      boolean staleManager = MakingManager.getContext() != RuntimeEnvironment.getApplication();
      for (String name : singletons) {
         if (name.endsWith("MakingManager") && !staleManager) {
            continue;
         }
         Field field = Class.forName(name).getDeclaredField("instance");
         field.setAccessible(true);
         field.set(null, null);
      }
   }
}
