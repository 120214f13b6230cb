package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's created activities in creation order (registered by FexApplication), so code
 * without an activity of its own can reach the top one.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
   private static final List<Activity> activities = new ArrayList<>();

   public static synchronized List<Activity> getActivities() {
      return new ArrayList<>(activities);
   }

   public static synchronized Activity getTopActivity() {
      return activities.isEmpty() ? null : activities.get(activities.size() - 1);
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      synchronized(ActivityStack.class) {
         activities.remove(activity);
         activities.add(activity);
      }
   }

   @Override
   public void onActivityResumed(Activity activity) {
      // The resumed activity becomes the top one.
      this.onActivityCreated(activity, null);
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      synchronized(ActivityStack.class) {
         activities.remove(activity);
      }
   }

   @Override
   public void onActivityStarted(Activity activity) {
   }

   @Override
   public void onActivityPaused(Activity activity) {
   }

   @Override
   public void onActivityStopped(Activity activity) {
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
   }
}
