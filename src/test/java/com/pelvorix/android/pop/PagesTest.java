package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.LogPageView;
import com.pelvorix.android.view.LogPageViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Pages and dialogs reached from the launcher: the new-file log. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
   // The settings, the new-file index and the stats keep a test's application.
   @Before
   @After
   public void forgetSingletons() throws Exception {
      new LogPageViewTest().forgetSingletons();
   }

   // The manifest's launcher activity, started as LauncherTest starts it, kept to pause and resume it.
   static ActivityController<?> launcher() throws Exception {
      android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
      intent.setClassName(RuntimeEnvironment.getApplication(), name);
      ActivityController<?> window = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), intent).setup().visible();
      ShadowLooper.idleMainLooper();
      return window;
   }

   // Files added to the storage reach the media store, which tells its observers.
   private static void addFiles(File... files) throws Exception {
      String[] paths = new String[files.length];
      for (int i = 0; i < files.length; i++) {
         files[i].getParentFile().mkdirs();
         files[i].createNewFile();
         paths[i] = files[i].getPath();
      }
      LogPageViewTest.MediaStoreProvider.paths = paths;
      RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
      ShadowLooper.idleMainLooper();
   }

   private static int waitForLog(FileExplorerActivity activity, int count) throws Exception {
      RecyclerView list = (RecyclerView) activity.getCurrentPage().getRootView().findViewById(R.id.recycler_view);
      for (int i = 0; i < 250 && list.getAdapter().getItemCount() != count; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      return list.getAdapter().getItemCount();
   }

   // A fresh start: the files added since come up in the log that the home list's card opens, and the
   // window coming back after files changed reads the log again.
   @Test
   public void filesAddedAfterAFreshStartAreInTheLog() throws Exception {
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      ActivityController<?> window = launcher();
      FileExplorerActivity activity = (FileExplorerActivity) window.get();
      File root = Environment.getExternalStorageDirectory();
      addFiles(new File(root, "DCIM/a.jpg"));

      // the home list's "New files" card, further down the list
      RecyclerView home = (RecyclerView) activity.getCurrentPage().getRootView().findViewById(R.id.recycle_list);
      for (int i = 0; i < 20 && activity.findViewById(R.id.log_card_body) == null; i++) {
         home.scrollBy(0, 200);
      }
      activity.findViewById(R.id.log_card_body).performClick();
      assertTrue(activity.getCurrentPage() instanceof LogPageView);
      assertEquals(1, waitForLog(activity, 1));

      addFiles(new File(root, "DCIM/a.jpg"), new File(root, "Download/b.apk"));
      FileExplorerActivity.setLocalFilesChanged(true);
      window.pause().resume();
      // the read it started ends with the log shown again
      for (int i = 0; i < 25; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(2, waitForLog(activity, 2));
   }
}
