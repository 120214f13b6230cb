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

/** Job 7: the new-file log page (log://), from a notification, with its type filter. */
@RunWith(RobolectricTestRunner.class)
public class LogPageViewTest {
   // The media store: the files added to the storage.
   public static class MediaStoreProvider extends ContentProvider {
      static String[] paths = {};

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
         MatrixCursor cursor = new MatrixCursor(projection);
         for (String path : paths) {
            cursor.addRow(new Object[]{path});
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
      for (Class<?> type : new Class<?>[] {com.pelvorix.android.pop.AppSettings2.class, app.filetask.FileIndexer.class, app.filetask.AnalyticsClient.class}) {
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

   // The SD notification's "new files" opens the log page, which lists the new files; the type filter narrows it.
   @Test
   public void notificationOpensTheLogOfNewFiles() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File picture = new File(root, "DCIM/a.jpg");
      File apk = new File(root, "Download/c.apk");
      picture.getParentFile().mkdirs();
      apk.getParentFile().mkdirs();
      picture.createNewFile();
      apk.createNewFile();
      MediaStoreProvider.paths = new String[]{picture.getPath(), apk.getPath()};
      Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
      app.filetask.FileIndexer.getInstance().update();

      Intent intent = new Intent().putExtra("action", "show_file_log").putExtra("input", "sd_notification");
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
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
