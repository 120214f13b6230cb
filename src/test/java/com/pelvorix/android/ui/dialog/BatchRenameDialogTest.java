package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Batch rename gives each selected file its new name by the chosen rule. */
@RunWith(RobolectricTestRunner.class)
public class BatchRenameDialogTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // Renames a.jpg, b.jpg, c.png in Pics with the fields set as given; the names after it.
   private static String[] rename(boolean numbered, String name, String number, String extension) throws Exception {
      File dir = new File(Environment.getExternalStorageDirectory(), "Pics");
      dir.mkdirs();
      // the storage folder may hold an earlier case's files
      for(File old : dir.listFiles()) {
         old.delete();
      }
      List<FsEntry> files = new ArrayList<FsEntry>();
      for(String each : new String[] {"a.jpg", "b.jpg", "c.png"}) {
         new File(dir, each).createNewFile();
         files.add(FileObjectFactory.getInstance().getFileObject(new File(dir, each).getPath()));
      }
      Activity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      new BatchRenameDialog((FileExplorerActivity) activity, files, dir.getPath()).show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      ((RadioButton) dialog.findViewById(numbered ? R.id.RadioNumber : R.id.RadioName)).setChecked(true);
      ((EditText) dialog.findViewById(numbered ? R.id.EditTextPrefix : R.id.EditTextNew)).setText(name);
      if(numbered) {
         ((EditText) dialog.findViewById(R.id.EditTextNumber)).setText(number);
      }
      ((EditText) dialog.findViewById(R.id.EditTextExtension)).setText(extension);
      dialog.getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();
      for(int i = 0; i < 500 && (new File(dir, "a.jpg").exists() || !Task.isIdle()); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      String[] names = dir.list();
      Arrays.sort(names);
      return names;
   }

   // A name and a count from 1, as wide as the file count; each file keeps its extension.
   @Test
   public void numbersTheFilesAfterTheName() throws Exception {
      assertArrayEquals(new String[] {"img1.jpg", "img2.jpg", "img3.png"}, rename(true, "img", "", ""));
   }

   // The typed start number sets the width; without a name the old name comes first; an
   // extension typed replaces each file's own.
   @Test
   public void startNumberAndExtensionRules() throws Exception {
      assertArrayEquals(new String[] {"a007.txt", "b008.txt", "c009.txt"}, rename(true, "", "007", "txt"));
   }

   // Text mode puts the text before each name.
   @Test
   public void textGoesBeforeTheName() throws Exception {
      assertArrayEquals(new String[] {"x_a.jpg", "x_b.jpg", "x_c.png"}, rename(false, "x_", null, ""));
   }
}
