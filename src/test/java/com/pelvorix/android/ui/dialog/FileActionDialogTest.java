package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import app.filetask.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The properties dialog deletes a file or a folder tree as a task. */
@RunWith(RobolectricTestRunner.class)
public class FileActionDialogTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // Waits until gone is gone, no task runs and the page has read its folder. The delete's
   // listener posts the refresh before the task leaves its thread's stack.
   private static void settle(BaseDevicePage page, File gone) throws InterruptedException {
      ShadowLooper.idleMainLooper();
      for(int i = 0; i < 500 && (gone.exists() || !Task.isIdle() || page.isRefreshing()); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
   }

   // Delete in a folder's properties removes all it holds; the page shown reads its folder again.
   @Test
   public void deleteRemovesTheFolderTreeAndRefreshesThePage() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File old = new File(root, "Old");
      new File(old, "photos/trip").mkdirs();
      new File(old, "photos/trip/a.jpg").createNewFile();
      new File(old, "notes.txt").createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      BaseDevicePage page = activity.getCurrentPage();
      settle(page, new File(root, "none"));
      assertEquals("Old", page.getCurrentFiles().get(0).getName());

      FsEntry entry = FileObjectFactory.getInstance(activity).getFileObject(old.getPath());
      new FileActionDialog(activity, entry).show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      assertEquals(activity.getString(R.string.wl_delete_button), dialog.getConfirmButton().getText().toString());
      dialog.getConfirmButton().performClick();
      settle(page, old);

      assertFalse(old.exists());
      assertEquals(0, page.getCurrentFiles().size());
   }
}
