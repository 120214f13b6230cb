package com.pelvorix.android.pop.app;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;

import com.lemon.sweetcandy.LockScreenSettingView;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.preference.fragments.BasePreferenceFragment;
import com.pelvorix.android.ui.preference.fragments.NotificationPreferenceFragment;

/**
 * The app's settings: the general ones, and entries that open the settings screens (windows,
 * recycle bin, search engine, notifications), the lock screen's and the swipe panel's settings and
 * the user plan. The extra "category" opens the screen of that category at once.
 */
public class PopPreferenceActivity extends PreferenceActivity {
   public static final String LOCK_SCREEN = "lock_screen";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      String category = this.getIntent().getStringExtra("category");
      // a tap on the storage notification's settings button is counted
      app.filetask.SdNotificationManager.handleIntent(this.getIntent());
      if(LOCK_SCREEN.equals(category)) {
         super.onCreate(savedInstanceState);
         // over the (empty) preference list, which this activity must keep
         LockScreenSettingView page = new LockScreenSettingView(this);
         this.addContentView(page.createView(this), new ViewGroup.LayoutParams(-1, -1));
         page.setOnCloseListener(new LockScreenSettingView.PageCloseListener() {
            @Override
            public void onClose() {
               PopPreferenceActivity.this.finish();
            }
         });
         return;
      }
      String fragment = getFragmentFor(category);
      if(fragment != null && !this.getIntent().hasExtra(EXTRA_SHOW_FRAGMENT)) {
         this.getIntent().putExtra(EXTRA_SHOW_FRAGMENT, fragment);
      }
      super.onCreate(savedInstanceState);
      if(!this.getIntent().hasExtra(EXTRA_SHOW_FRAGMENT)) {
         this.addPreferencesFromResource(R.xml.settings_main);
      }
   }

   // The screen that holds a category of settings.
   static String getFragmentFor(String category) {
      if("notification_preference".equals(category) || "preference_notification_settings_category".equals(category)) {
         return NotificationPreferenceFragment.class.getName();
      }
      if("preference_new_file_settings_category".equals(category)) {
         return com.pelvorix.android.ui.preference.fragments.FileNotifyPreferenceFragment.class.getName();
      }
      return null;
   }

   // A row that names a settings screen (the "More" rows) opens it.
   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
      if(preference.getFragment() == null) {
         return super.onPreferenceTreeClick(screen, preference);
      }
      this.startWithFragment(preference.getFragment(), null, null, 0);
      return true;
   }

   @Override
   protected boolean isValidFragment(String fragmentName) {
      return fragmentName.startsWith(BasePreferenceFragment.class.getPackage().getName());
   }
}
