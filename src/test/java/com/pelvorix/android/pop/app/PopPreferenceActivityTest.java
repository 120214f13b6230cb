package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.preference.fragments.RecyclePreferenceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PopPreferenceActivityTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // A setting changed on its screen is the one the rest of the app reads.
   @Test
   public void settingsWriteWhatTheAppReads() {
      PopPreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class).setup().get();
      CheckBoxPreference hidden = (CheckBoxPreference) settings.findPreference("show_hidden_files");
      hidden.setChecked(true);
      assertTrue(AppSettings.getInstance().isShowHiddenFiles());
      hidden.setChecked(false);

      android.content.Intent intent = new android.content.Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, RecyclePreferenceFragment.class.getName());
      PreferenceActivity recycle = Robolectric.buildActivity(PopPreferenceActivity.class, intent).setup().get();
      CheckBoxPreference enable = (CheckBoxPreference) ((android.preference.PreferenceFragment) recycle.getFragmentManager().getFragments().get(0)).findPreference("enable_recycle");
      enable.setChecked(false);
      assertTrue(!AppSettings.getInstance().isRecycleEnabled());
      enable.setChecked(true);
   }

   // The windows kept as default open with the main window, after the home window.
   @Test
   public void defaultWindowsOpenAtStart() {
      File download = new File(Environment.getExternalStorageDirectory(), "Download");
      download.mkdirs();
      FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      explorer.openNewWindow(download.getPath());
      DefaultWindowSetting setting = Robolectric.buildActivity(DefaultWindowSetting.class).setup().get();
      ((android.widget.ListView) setting.findViewById(com.pelvorix.android.pop.R.id.default_window_list)).setItemChecked(1, true);
      setting.findViewById(com.pelvorix.android.pop.R.id.default_window_save).performClick();

      try {
         FileExplorerActivity next = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
         assertEquals(2, next.getTabPageList().getCount());
         assertEquals(download, new File(next.getTabPageList().getPage(1).getPath()));
      } finally {
         // The settings object outlives the test's application.
         com.pelvorix.android.pop.AppState.getInstance().putString("default_windows", "");
      }
   }
}
