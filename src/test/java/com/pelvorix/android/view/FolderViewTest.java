package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FsEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** A page of the main window; the folder page lists a folder and goes up to its parent. */
@RunWith(RobolectricTestRunner.class)
public class FolderViewTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   @Test
   public void folderPageListsAndGoesUpToTheParent() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File album = new File(root, "DCIM/Camera");
      album.mkdirs();
      new File(album, "Trip").mkdir();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      FolderView page = new FolderView(activity, activity, activity);
      page.navigateTo(album.getPath());
      for (int i = 0; i < 100 && page.isRefreshing(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals("Trip", page.getItem(0).getName());
      assertEquals(7, page.getGridType());

      FsEntry parent = page.resolveTargetFile();
      assertEquals(new File(root, "DCIM").getPath(), parent.getPath());
      assertEquals(parent.getPath(), page.getPath());
   }
}
