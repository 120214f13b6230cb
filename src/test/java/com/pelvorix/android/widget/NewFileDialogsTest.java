package com.pelvorix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogApkLoader;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The new-file log's choices (file types, apps) and its reminders. */
@RunWith(RobolectricTestRunner.class)
public class NewFileDialogsTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   // The settings, the new-file index (listening to the media store) and the stats keep this test's application.
   @After
   public void forgetSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      for (Class<?> type : new Class<?>[] {AppState.class, app.filetask.FileIndexer.class, app.filetask.AnalyticsClient.class}) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   private static RecyclerView list(android.app.Dialog dialog, int id) {
      RecyclerView list = (RecyclerView) dialog.findViewById(id);
      list.measure(0, 0);
      list.layout(0, 0, 480, 2000);
      return list;
   }

   private static void tap(RecyclerView list, int position) {
      list.findViewHolderForAdapterPosition(position).itemView.performClick();
   }

   // The reminder reports new files of the checked types from now on; with none checked it stays open.
   @Test
   public void reminderSavesTheCheckedTypes() {
      List<LogChooseFileTypeItem> items = LogApkLoader.getFileTypeItems(this.activity);
      NewFileReminderDialog dialog = new NewFileReminderDialog(this.activity, items);
      dialog.show();
      RecyclerView list = list(dialog, R.id.type_reminder_list);
      dialog.findViewById(R.id.type_reminder_ok).performClick();
      assertEquals(this.activity.getString(R.string.log_none_chosen), ShadowToast.getTextOfLatestToast());
      assertTrue(dialog.isShowing());

      tap(list, 0);
      tap(list, 2);
      dialog.findViewById(R.id.type_reminder_ok).performClick();
      assertTrue(!dialog.isShowing());
      assertEquals(new HashSet<String>(Arrays.asList("img", "video")), AppState.getInstance().getStringSet("new_file_notify_setting"));
   }

   // The log's type filter sums up the choice by its first type and hands on the types chosen.
   @Test
   public void typeFilterHandsOnTheChosenTypes() {
      final Object[] chosen = new Object[2];
      FileTypeDialog dialog = new FileTypeDialog(this.activity, new FileTypeDialog.SelectCallback() {
         @Override
         public void onSelected(String summary, HashMap<Integer, Integer> types, List<LogChooseFileTypeItem> items) {
            chosen[0] = summary;
            chosen[1] = types;
         }
      }, LogApkLoader.loadFileTypeItems(this.activity));
      dialog.show();
      RecyclerView list = list(dialog, R.id.log_choose_list);
      for (int i = 0; i < 6; i++) {
         if (i != 1 && i != 2) {
            tap(list, i);
         }
      }
      dialog.findViewById(R.id.log_choose_ok).performClick();
      String[] names = this.activity.getResources().getStringArray(R.array.new_file_notify_types);
      assertEquals(names[1] + "," + this.activity.getString(R.string.log_types_more), chosen[0]);
      assertEquals(new HashSet<Integer>(Arrays.asList(com.pelvorix.android.util.FileTypeUtils.AUDIO, com.pelvorix.android.util.FileTypeUtils.VIDEO)), ((HashMap) chosen[1]).keySet());
   }

   // The apps whose new files are reported, chosen in the settings: a part of them is kept by name.
   @Test
   public void appChoiceKeepsThePartChosen() {
      for (String app : new String[]{"com.example.camera", "com.example.notes"}) {
         ComponentName component = new ComponentName(app, app + ".Main");
         shadowOf(this.activity.getPackageManager()).addActivityIfNotPresent(component);
         IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
         filter.addCategory(Intent.CATEGORY_LAUNCHER);
         shadowOf(this.activity.getPackageManager()).addIntentFilterForActivity(component, filter);
      }
      // the settings' new-file screen (as the log's tip opens it) offers the apps to watch
      android.preference.PreferenceActivity settings = Robolectric.buildActivity(com.pelvorix.android.pop.app.PopPreferenceActivity.class,
            new Intent().putExtra("category", "preference_new_file_settings_category")).setup().get();
      android.preference.Preference apps = ((android.preference.PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference("new_apk_format");
      apps.getOnPreferenceClickListener().onPreferenceClick(apps);
      NewFileApkDialog dialog = (NewFileApkDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
      for (int i = 0; i < 50 && ((android.view.View) dialog.findViewById(R.id.log_choose_progress)).getVisibility() == android.view.View.VISIBLE; i++) {
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
      }
      RecyclerView list = list(dialog, R.id.log_choose_list);
      CheckBox camera = (CheckBox) list.findViewHolderForAdapterPosition(0).itemView;
      assertEquals("com.example.camera", camera.getText().toString());
      camera.performClick();
      dialog.findViewById(R.id.log_choose_ok).performClick();
      assertTrue(AppState.getInstance().getStringSet("new_file_apk_from_setting").contains("com.example.notes"));
      assertTrue(!AppState.getInstance().getStringSet("new_file_apk_from_setting").contains("com.example.camera"));
   }
}
