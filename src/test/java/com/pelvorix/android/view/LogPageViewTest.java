package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.widget.FileTypeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

/** The new-file log page (log://), from a notification, with its type filter. */
@RunWith(RobolectricTestRunner.class)
public class LogPageViewTest {
   // The media store: the files added to the storage, each when it was made.
   public static class MediaStoreProvider extends ContentProvider {
      public static String[] paths = {};

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
         MatrixCursor cursor = new MatrixCursor(projection);
         for (String path : paths) {
            // those added (the file made) since the time asked for, in seconds
            if (args == null || new File(path).lastModified() / 1000 >= Long.parseLong(args[0])) {
               // its path, and when it was added (date_added, in seconds) where that is asked for too
               cursor.addRow(projection.length == 1 ? new Object[]{path} : new Object[]{path, new File(path).lastModified() / 1000});
            }
         }
         return cursor;
      }

      @Override
      public String getType(Uri uri) {
         return null;
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
         return null;
      }

      @Override
      public int delete(Uri uri, String selection, String[] args) {
         return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] args) {
         return 0;
      }
   }

   @After
   public void forgetSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      // the media store of a test that has ended holds no file of the next one
      MediaStoreProvider.paths = new String[0];
      for (Class<?> type : new Class<?>[] {com.pelvorix.android.pop.AppState.class, app.filetask.FileIndexer.class, app.filetask.AnalyticsClient.class}) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   private static RecyclerView waitForList(FileExplorerActivity activity, int count) throws Exception {
      RecyclerView list = (RecyclerView) activity.getCurrentPage().getRootView().findViewById(R.id.recycler_view);
      for (int i = 0; i < 250 && list.getAdapter().getItemCount() != count; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      return list;
   }

   private static FileExplorerActivity openLog(File... files) throws Exception {
      String[] paths = new String[files.length];
      for (int i = 0; i < files.length; i++) {
         files[i].getParentFile().mkdirs();
         files[i].createNewFile();
         paths[i] = files[i].getPath();
      }
      MediaStoreProvider.paths = paths;
      Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
      app.filetask.FileIndexer.getInstance().update();
      Intent intent = new Intent().putExtra("action", "show_file_log").putExtra("input", "sd_notification");
      return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
   }

   // The app filter keeps the files in the folders of the apps left checked.
   @Test
   public void appFilterKeepsTheChosenAppsFiles() throws Exception {
      for (String app : new String[]{"com.example.camera", "com.example.notes"}) {
         android.content.ComponentName component = new android.content.ComponentName(app, app + ".Main");
         android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
         filter.addCategory(Intent.CATEGORY_LAUNCHER);
         org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
         org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
      }
      File root = new File(Environment.getExternalStorageDirectory(), "Android/data");
      FileExplorerActivity activity = openLog(new File(root, "com.example.camera/a.jpg"), new File(root, "com.example.notes/b.jpg"));
      waitForList(activity, 2);

      activity.getCurrentPage().getRootView().findViewById(R.id.apk_filter_button).performClick();
      com.pelvorix.android.widget.ApkSelectDialog dialog = (com.pelvorix.android.widget.ApkSelectDialog) ShadowDialog.getLatestDialog();
      android.widget.ExpandableListView apps = (android.widget.ExpandableListView) dialog.findViewById(R.id.apk_select_list);
      for (int i = 0; i < 250 && apps.getExpandableListAdapter() == null; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      android.widget.CheckBox camera = (android.widget.CheckBox) apps.getExpandableListAdapter().getChildView(0, 0, false, null, apps);
      assertEquals("com.example.camera", camera.getText().toString());
      camera.performClick();
      dialog.findViewById(R.id.apk_select_ok).performClick();
      RecyclerView list = waitForList(activity, 1);
      assertEquals(1, list.getAdapter().getItemCount());
   }

   // The SD notification's "new files" opens the log page, which lists the new files; the type filter narrows it.
   @Test
   public void notificationOpensTheLogOfNewFiles() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      FileExplorerActivity activity = openLog(new File(root, "DCIM/a.jpg"), new File(root, "Download/c.apk"));
      assertTrue(activity.getCurrentPage() instanceof LogPageView);
      assertEquals("log://", activity.getTabPageList().getCurrentWindow().getPath());
      assertEquals(2, waitForList(activity, 2).getAdapter().getItemCount());

      activity.getCurrentPage().getRootView().findViewById(R.id.file_type_filter_button).performClick();
      FileTypeDialog dialog = (FileTypeDialog) ShadowDialog.getLatestDialog();
      RecyclerView types = (RecyclerView) dialog.findViewById(R.id.log_choose_list);
      types.measure(0, 0);
      types.layout(0, 0, 480, 2000);
      types.findViewHolderForAdapterPosition(0).itemView.performClick();
      dialog.findViewById(R.id.log_choose_ok).performClick();
      assertEquals(1, waitForList(activity, 1).getAdapter().getItemCount());
   }
}
