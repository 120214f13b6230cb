package com.pelvorix.android.pop;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lemon.sweetcandy.MakingManager;
import com.pelvorix.android.pop.esclasses.ActivityStack;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.preference.PreferenceChangeListener;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application object; the code reaches it through {@link #getInstance()}. It holds the app's
 * modes (lite build, parental lock, restricted mode), tracks the running activities and hands
 * preference changes on to the registered listeners.
 */
public class FexApplication extends Application {
   private static FexApplication instance;
   // The classify counts come from the app's own analytics store.
   public static boolean analyticsEnabled = true;
   public boolean isLite = false;
   public boolean parentalLockEnabled = false;
   public boolean restrictedMode = false;
   private boolean passwordVerified = false;
   private final List<PreferenceChangeListener> preferenceListeners = new CopyOnWriteArrayList<>();

   public static FexApplication getInstance() {
      return instance;
   }

   public static FexApplication getContext() {
      return instance;
   }

   /**
    * Lets code that may run before the application object is known (sign-in dialogs) bind it from
    * any context of this process.
    */
   public static void init(Context context) {
      if(instance == null && context.getApplicationContext() instanceof FexApplication) {
         instance = (FexApplication)context.getApplicationContext();
      }
   }

   public static List<ApplicationInfo> getInstalledApplications(int flags) {
      return instance.getPackageManager().getInstalledApplications(flags);
   }

   public static List<PackageInfo> getInstalledPackages(int flags) {
      return instance.getPackageManager().getInstalledPackages(flags);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      this.registerActivityLifecycleCallbacks(new ActivityStack());
      com.dianxinos.lazyswipe.SwipeApp.init(this);
      // the lock screen shows on screen off once switched on in its settings
      MakingManager.getInstance(this);
      // the in-app scenes (notifications, dialogs, unlock offers) start on their events
      app.filetask.SceneStatsManager.getInstance().start();
      // the text editor reads and writes files and reports its events through the app
      com.pelvorix.android.pop.app.EditorHost.configure(this);
      // the ad SDK starts with the application (I2WAPI.init); ads are served from its servers
      com.torrobex.sdk.I2WAPI.init(this);
   }

   public ThemeManager getThemeManager() {
      return ThemeManager.getInstance();
   }

   public void registerPreferenceListener(PreferenceChangeListener listener) {
      if(!this.preferenceListeners.contains(listener)) {
         this.preferenceListeners.add(listener);
      }
   }

   public void unregisterPreferenceListener(PreferenceChangeListener listener) {
      this.preferenceListeners.remove(listener);
   }

   /**
    * Called by the settings screens after a preference changed; every registered listener gets the
    * key and the new value.
    */
   public void onPreferenceChanged(String key, Object value) {
      for(PreferenceChangeListener listener : this.preferenceListeners) {
         listener.onPreferenceChanged(key, value);
      }
   }

   public void setPasswordVerified(boolean verified) {
      this.passwordVerified = verified;
   }

   public boolean isMainPageRunning() {
      for(Object activity : ActivityStack.getActivities()) {
         if(activity instanceof FileExplorerActivity) {
            return true;
         }
      }
      return false;
   }

   // Recommendations stay off while the app runs in parental-lock or restricted mode.
   public boolean isRecommendBlocked() {
      return this.parentalLockEnabled || this.restrictedMode;
   }

   public boolean isNotificationAutoClear() {
      return AppSettings.getInstance().getBoolean("notification_auto_clear", true);
   }

   public boolean hasMarketApp() {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
      return intent.resolveActivity(this.getPackageManager()) != null;
   }
}
