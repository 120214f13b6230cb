package com.pelvorix.android.ui.preference.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.pelvorix.android.pop.app.BrowserDownloaderActivity;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.fs.FileObjectFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadPreferenceFragmentTest {
   // The download settings switch the browser download handler off and on, and multi-threaded copy.
   @Test
   public void downloadSettingsChangeTheHandlerAndCopy() {
      Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DownloadPreferenceFragment.class.getName());
      PreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class, intent).setup().get();
      PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
      ComponentName handler = new ComponentName(settings, BrowserDownloaderActivity.class);
      PackageManager pm = settings.getPackageManager();

      CheckBoxPreference disabled = (CheckBoxPreference) fragment.findPreference("browser_downloader_disabled");
      disabled.getOnPreferenceChangeListener().onPreferenceChange(disabled, true);
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(handler));
      disabled.getOnPreferenceChangeListener().onPreferenceChange(disabled, false);
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(handler));

      CheckBoxPreference multithread = (CheckBoxPreference) fragment.findPreference("multithread_copy_enabled");
      try {
         multithread.getOnPreferenceChangeListener().onPreferenceChange(multithread, true);
         assertTrue(FileObjectFactory.getInstance().isMultithreadCopyEnabled());
      } finally {
         FileObjectFactory.getInstance().setMultithreadCopyEnabled(false);
      }
   }
}
