package com.pelvorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The archive is written again from the copy of its contents; the copy goes. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreDialogTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   @Test
   public void restoreArchivesTheCopyInPlaceOfTheArchive() throws Exception {
      Activity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      File copy = new File(BackupRestoreDialog.getTempPath());
      new File(copy, "docs").mkdirs();
      FileWriter out = new FileWriter(new File(copy, "docs/a.txt"));
      out.write("changed");
      out.close();
      File archive = new File(Environment.getExternalStorageDirectory(), "notes.zip");
      new FileWriter(archive).close();

      new BackupRestoreDialog(activity, archive.getPath()).show();
      ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();

      List<String> names = new ArrayList<String>();
      ZipFile zip = new ZipFile(archive);
      for(ZipEntry entry : Collections.list(zip.entries())) {
         names.add(entry.getName());
      }
      zip.close();
      assertTrue(names.toString(), names.contains("copy/docs/a.txt"));
      assertFalse(copy.exists());
      assertFalse(new File(archive.getPath() + ".bk").exists());
      assertEquals(activity.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast());
   }
}
