package com.pelvorix.android.ui.preference.fragments;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.app.PopPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileNotifyPreferenceFragmentTest {
   // Switching the new-file bubble off stops it and greys out its kinds and apps.
   @Test
   public void bubbleSwitchOffStopsTheBubble() {
      Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FileNotifyPreferenceFragment.class.getName());
      PreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class, intent).setup().get();
      PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
      CheckBoxPreference bubble = (CheckBoxPreference) fragment.findPreference("new_file_notify_setting");
      try {
         bubble.getOnPreferenceChangeListener().onPreferenceChange(bubble, false);
         assertFalse(AppState.getInstance().isFileNotifyEnabled());
         assertFalse(fragment.findPreference("new_file_format").isEnabled());
         assertFalse(fragment.findPreference("new_apk_format").isEnabled());
      } finally {
         AppState.getInstance().putBoolean("new_file_notify_enabled", true);
      }
   }
}
