package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseDevicePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The search filter taken from a page's selection: its type and its text of at most 38 characters. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterDialogTest {
   static class Window extends FileExplorerActivity {
      String type;
      String text;

      @Override
      public void setSearchFilter(String type, String text) {
         this.type = type;
         this.text = text;
      }
   }

   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   @Test
   public void oneFileGivesItsTypeAndSeveralTheirJoinedNames() throws Exception {
      File folder = new File(Environment.getExternalStorageDirectory(), "Mixed");
      folder.mkdirs();
      new File(folder, "song.mp3").createNewFile();
      new File(folder, "a-very-long-name-of-a-first-report.txt").createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath(folder.getPath());
      BaseDevicePage page = activity.getCurrentPage();
      for (int i = 0; i < 250 && (page.isRefreshing() || page.getDataSize() != 2); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      int song = "song.mp3".equals(page.getItem(0).getName()) ? 0 : 1;
      Window window = new Window();

      page.toggleSelection(song);
      SearchFilterDialog.applyFilter(window, page);
      assertEquals("music", window.type);
      assertEquals("song", window.text);

      page.toggleSelection(1 - song);
      SearchFilterDialog.applyFilter(window, page);
      assertEquals("all", window.type);
      assertEquals(38, window.text.length());
   }
}
