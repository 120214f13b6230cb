package com.pelvorix.android.pop.app.swipe;

import com.pelvorix.android.statistics.StatisticsManager;

import app.filetask.AppSettings;

/**
 * The app's side of the swipe quick-launcher: its daily state for the statistics.
 */
public class SwipeManager {
   private static final SwipeManager instance = new SwipeManager();

   public static SwipeManager getInstance() {
      return instance;
   }

   // Whether the user has the swipe panel switched on.
   public void reportStats() {
      StatisticsManager.getInstance().reportEvent("swipe_state", AppSettings.getInstance().isSwipeEnabled() ? "on" : "off");
   }
}
