package com.pelvorix.fs.impl.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.filetask.Task;

@RunWith(RobolectricTestRunner.class)
public class SafFileHelperTest {
   @After
   public void forgetVolumes() {
      SafFileHelper.storageVolumes.clear();
   }

   private static void waitForStatus(Task task, int status) throws InterruptedException {
      for (int i = 0; i < 500 && task.getStatus() != status; i++) {
         Thread.sleep(10);
      }
      assertEquals(status, task.getStatus());
   }

   // A task that needs a storage it may not write asks the user for the folder tree: the dialog's
   // OK opens the system picker, and the picked tree gives the file's document.
   @Test
   public void pickedTreeGivesTheDocument() throws Exception {
      FileUtils.setMountChanged(true);
      ESActivity activity = Robolectric.buildActivity(ESActivity.class).setup().get();
      final String path = Environment.getExternalStorageDirectory() + "/DCIM/a.jpg";
      final Uri[] resolved = new Uri[1];
      Task task = new Task() {
         @Override
         public boolean canRun() {
            resolved[0] = SafFileHelper.resolveDocumentUri(path);
            return resolved[0] != null;
         }
      };
      task.addListener(new ActivityListener(activity));
      task.start(true);
      waitForStatus(task, 3);

      ShadowLooper.idleMainLooper();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      dialog.getConfirmButton().performClick();
      ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
      Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
      shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

      waitForStatus(task, 4);
      assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "1234-ABCD:DCIM/a.jpg"), resolved[0]);
      assertTrue(SafFileHelper.storageVolumes.size() > 0);
   }
}
