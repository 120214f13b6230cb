package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An archive (archive://) opens on its own page, which lists its entries, goes into a folder and extracts an entry. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveFileGridViewWrapperTest {

   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private static RecyclerView waitForList(BaseDevicePage page, int count) throws Exception {
      RecyclerView list = page.recyclerView;
      for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      list.measure(0, 0);
      list.layout(0, 0, 480, 2000);
      return list;
   }

   @Test
   public void archiveListsItsEntriesAndExtractsOne() throws Exception {
      File zip = new File(Environment.getExternalStorageDirectory(), "a.zip");
      zip.getParentFile().mkdirs();
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
      for (String name : new String[] {"docs/note.txt", "b.txt"}) {
         out.putNextEntry(new ZipEntry(name));
         out.write(name.getBytes("UTF-8"));
         out.closeEntry();
      }
      out.close();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath(FileUtils.ARCHIVE + zip.getPath());
      BaseDevicePage page = activity.getCurrentPage();
      assertTrue(page instanceof ArchiveFileGridViewWrapper);
      RecyclerView list = waitForList(page, 2);
      assertEquals(2, list.getAdapter().getItemCount());

      int folder = "docs".equals(page.getItem(0).getName()) ? 0 : 1;
      list.findViewHolderForAdapterPosition(folder).itemView.performClick();
      list = waitForList(page, 1);
      assertEquals("note.txt", page.getItem(0).getName());
      assertEquals(FileUtils.ARCHIVE + zip.getPath() + "*/docs", page.getPath());

      list.findViewHolderForAdapterPosition(0).itemView.performClick();
      File extracted = new File(AppConstants.ARCHIVE_TEMP_DIR + "/" + FileUtils.toTempDirName("a.zip"), "docs/note.txt");
      for (int i = 0; i < 250 && !extracted.exists(); i++) {
         Thread.sleep(20);
      }
      ShadowLooper.idleMainLooper();
      assertTrue(extracted.exists());
   }
}
