package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.pelvorix.android.pop.app.BrowserDownloaderActivity;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.LogPageViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Drawer > Settings: the rows of More open their screens, and what is set there is what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
   // The settings, the new-file index, the stats and the clipboard drawer's selections keep a test's application
   // (also one that an earlier test class left).
   @Before
   @After
   public void forgetSingletons() throws Exception {
      new LogPageViewTest().forgetSingletons();
      com.pelvorix.android.view.OperationBarManager.clearAll();
      com.pelvorix.android.view.OperationBarManager.release();
      new app.filetask.SdNotificationManagerTest().forgetSingletons();
   }

   // A tap on the row of the key.
   private static void tapRow(ListView rows, String key) {
      for (int i = 0; i < rows.getAdapter().getCount(); i++) {
         if (key.equals(((Preference) rows.getAdapter().getItem(i)).getKey())) {
            rows.performItemClick(null, i, i);
         }
      }
   }

   // Drawer > Settings, then the row of the key: the screen it opens, and a tap on its row of the key row.
   private static PreferenceFragment openScreen(Activity main, String key, String row) throws Exception {
      PreferenceActivity settings = (PreferenceActivity) ThemeAndUnlockTest.openTool(main, 0);
      tapRow(settings.getListView(), key);
      PreferenceActivity screen = Robolectric.buildActivity(settings.getClass(), shadowOf(settings).getNextStartedActivity()).setup().get();
      PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
      if (row != null) {
         tapRow((ListView) fragment.getView().findViewById(android.R.id.list), row);
      }
      ShadowLooper.idleMainLooper();
      return fragment;
   }

   // Windows > Default windows: the window ticked there (the Download folder opened) opens with the next start.
   @Test
   public void defaultWindowOpensAtTheNextStart() throws Exception {
      File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
      download.mkdirs();
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      SpecialPathsTest.settle(main);
      SpecialPathsTest.tapText(main, main.getCurrentPage().getRecyclerView(), download.getName());
      PreferenceFragment windows = openScreen(main, "window_settings", "default_window");
      DefaultWindowSetting chooser = Robolectric.buildActivity(DefaultWindowSetting.class, shadowOf(windows.getActivity()).getNextStartedActivity()).setup().get();
      ((ListView) chooser.findViewById(R.id.default_window_list)).performItemClick(null, 0, 0);
      chooser.findViewById(R.id.default_window_save).performClick();

      FileExplorerActivity next = (FileExplorerActivity) LauncherTest.launch();
      assertEquals(2, next.getTabPageList().getCount());
      assertEquals(download, new File(next.getTabPageList().getPage(1).getPath()));
   }

   // A default window (opened from its row, its path with a trailing '/') stays ticked after going into a
   // folder and back up to it (the path without the '/').
   @Test
   public void defaultWindowStaysTickedWhenReachedAgainByBack() throws Exception {
      File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
      new File(download, "sub").mkdirs();
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      SpecialPathsTest.settle(main);
      SpecialPathsTest.tapText(main, main.getCurrentPage().getRecyclerView(), download.getName());
      DefaultWindowSetting chooser = openDefaultWindows(main);
      ((ListView) chooser.findViewById(R.id.default_window_list)).performItemClick(null, 0, 0);
      chooser.findViewById(R.id.default_window_save).performClick();

      FileExplorerActivity next = (FileExplorerActivity) LauncherTest.launch();
      ((android.support.design.widget.TabLayout) next.findViewById(R.id.tab_layout)).getTabAt(1).getCustomView().performClick();
      SpecialPathsTest.settle(next);
      ((android.view.View) SpecialPathsTest.find(next.getCurrentPage().getRecyclerView(), "sub").getParent()).performClick();
      next.onBackPressed();
      ShadowLooper.idleMainLooper();
      assertTrue(((ListView) openDefaultWindows(next).findViewById(R.id.default_window_list)).isItemChecked(1));
   }

   private static DefaultWindowSetting openDefaultWindows(Activity main) throws Exception {
      PreferenceFragment windows = openScreen(main, "window_settings", "default_window");
      return Robolectric.buildActivity(DefaultWindowSetting.class, shadowOf(windows.getActivity()).getNextStartedActivity()).setup().get();
   }

   // Home directory, never chosen before: its chooser opens at the storage's root, and the folder picked there
   // (Download) is the home window of the next start.
   @Test
   public void homeDirectoryPickedOpensAtTheNextStart() throws Exception {
      File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
      download.mkdirs();
      PreferenceActivity settings = (PreferenceActivity) ThemeAndUnlockTest.openTool(LauncherTest.launch(), 0);
      tapRow(settings.getListView(), "home_directory");
      android.view.View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
      ListView folders = (ListView) chooser.findViewById(R.id.folder_list);
      for (int i = 0; i < folders.getCount(); i++) {
         if (SpecialPathsTest.find(folders.getAdapter().getView(i, null, folders), download.getName()) != null) {
            folders.performItemClick(null, i, i);
         }
      }
      chooser.findViewById(R.id.buttonPositive).performClick();
      ShadowLooper.idleMainLooper();

      FileExplorerActivity next = (FileExplorerActivity) LauncherTest.launch();
      assertEquals(download, new File(next.getTabPageList().getPage(0).getPath()));
   }

   // The storage notification that the main window posts: its settings button opens the settings, and the tap is counted.
   @Test
   public void storageNotificationSettingsButtonOpensTheSettings() throws Exception {
      Activity main = LauncherTest.launch();
      android.app.NotificationManager notifications = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
      android.app.Notification notification = null;
      for (int i = 0; i < 100 && (notification = shadowOf(notifications).getNotification(R.layout.notification_smart_sidebar)) == null; i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(50);
      }
      android.widget.RemoteViews views = notification.contentView;
      android.view.View button = views.apply(main.getApplication(), null).findViewById(R.id.notification_header_setting);
      button.performClick();
      Intent tap = shadowOf(main.getApplication()).getNextStartedActivity();
      Robolectric.buildActivity(PopPreferenceActivity.class, tap).setup();
      assertTrue(com.pelvorix.android.statistics.StatisticsManager.getInstance().getPendingEvents().toString().contains("sdnoti_set_click"));
   }

   // Recycle bin switched off: a file deleted is gone for good, not in the bin.
   @Test
   public void recycleBinOffDeletesForGood() throws Exception {
      File file = new File(Environment.getExternalStorageDirectory(), "a.txt");
      file.createNewFile();
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      SpecialPathsTest.settle(main);
      openScreen(main, "recycle_settings", "enable_recycle");
      android.support.v7.widget.RecyclerView list = main.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 4000);
      ((android.view.View) SpecialPathsTest.find(list, file.getName()).getParent()).performLongClick();
      SpecialPathsTest.tapText(main, main.findViewById(R.id.explorer_menu_bar), main.getString(R.string.menu_delete));
      for (int i = 0; i < 250 && file.exists(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertFalse(file.exists());
      assertFalse(new File(app.filetask.RecycleBinActions.getFolder(), file.getName()).exists());
   }

   // The search engine picked is the one its screen shows next time; the browser's download handler
   // switched off, a download link no longer offers the app.
   @Test
   public void searchEngineAndDownloadHandlerStaySet() throws Exception {
      Activity main = LauncherTest.launch();
      openScreen(main, "search_engine_settings", "search_engine_default");
      SpecialPathsTest.pickItem(2);
      assertEquals("Bing", openScreen(main, "search_engine_settings", null).findPreference("search_engine_default").getSummary());

      Intent link = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://example.com/a.zip"), "application/zip");
      String handler = BrowserDownloaderActivity.class.getName();
      assertEquals(handler, main.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
      openScreen(main, "download_settings", "browser_downloader_disabled");
      assertTrue(main.getPackageManager().queryIntentActivities(link, 0).isEmpty());
   }

   // New files (the names given, "big" ones of 1 MB) in the media store: the names in the new-file list.
   private static Set<String> addFiles(String... names) throws Exception {
      File root = Environment.getExternalStorageDirectory();
      String[] paths = new String[names.length];
      for (int i = 0; i < names.length; i++) {
         RandomAccessFile file = new RandomAccessFile(new File(root, names[i]), "rw");
         file.setLength(names[i].startsWith("big") ? 1024 * 1024 : 1);
         file.close();
         paths[i] = new File(root, names[i]).getPath();
      }
      LogPageViewTest.MediaStoreProvider.paths = paths;
      RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
      ShadowLooper.idleMainLooper();
      Set<String> listed = new HashSet<String>();
      for (String path : app.filetask.FileIndexer.getInstance().getNewFiles()) {
         listed.add(new File(path).getName());
      }
      return listed;
   }

   // The new-file list follows the kinds that New files and Notifications show ticked: before a save
   // their defaults (all kinds; pictures, apps and larger than 1 Mb), Archives with .zip; then New files
   // saved with Archives alone and Notifications with larger than 1 Mb alone (and opened again, still
   // so): a new .zip and a new 1 MB file are listed, a small picture or song is not.
   @Test
   public void newFileKindsChosenInSettingsAreIndexed() throws Exception {
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      Activity main = LauncherTest.launch();
      assertEquals(new HashSet<String>(Arrays.asList("a.mp3", "a.zip", "big.dat")), addFiles("a.mp3", "a.zip", "big.dat", "a.dat"));
      openScreen(main, "file_notify_settings", "new_file_format");
      for (int i = 0; i < 5; i++) {
         SpecialPathsTest.pickItem(i);
      }
      ShadowDialog.getLatestDialog().onBackPressed();
      for (int[] picks : new int[][] {{0, 4}, {}}) {
         openScreen(main, "notification_preference", "new_file_notificationbar_format");
         for (int i : picks) {
            SpecialPathsTest.pickItem(i);
         }
         ShadowDialog.getLatestDialog().onBackPressed();
      }
      assertEquals(new HashSet<String>(Arrays.asList("a.mp3", "a.zip", "big.dat", "b.zip", "big2.dat")),
            addFiles("b.jpg", "b.mp3", "b.zip", "big2.dat"));
   }

   // New files > apps with one app chosen (of two, through its dialog): a new file in that app's folder is
   // listed, one in the other app's folder is not.
   @Test
   public void newFilesOfTheAppChosenInSettingsAreIndexed() throws Exception {
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      Activity main = LauncherTest.launch();
      for (String app : new String[] {"com.example.camera", "com.example.notes"}) {
         android.content.ComponentName component = new android.content.ComponentName(app, app + ".Main");
         shadowOf(main.getPackageManager()).addActivityIfNotPresent(component);
         android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
         filter.addCategory(Intent.CATEGORY_LAUNCHER);
         shadowOf(main.getPackageManager()).addIntentFilterForActivity(component, filter);
         new File(Environment.getExternalStorageDirectory(), app).mkdirs();
      }
      openScreen(main, "file_notify_settings", "new_apk_format");
      android.app.Dialog dialog = ShadowDialog.getLatestDialog();
      for (int i = 0; i < 50 && dialog.findViewById(R.id.log_choose_progress).getVisibility() == android.view.View.VISIBLE; i++) {
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
      }
      android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) dialog.findViewById(R.id.log_choose_list);
      dialog.findViewById(R.id.log_choose_all).performClick();
      list.measure(0, 0);
      list.layout(0, 0, 480, 2000);
      list.findViewHolderForAdapterPosition(0).itemView.performClick();
      dialog.findViewById(R.id.log_choose_ok).performClick();
      assertEquals(new HashSet<String>(Arrays.asList("a.jpg")), addFiles("com.example.camera/a.jpg", "com.example.notes/b.jpg"));
   }
}
