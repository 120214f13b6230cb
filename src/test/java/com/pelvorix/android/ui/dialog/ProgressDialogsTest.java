package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileType;

import app.filetask.FileInfoTask;
import app.filetask.FileTask;
import app.filetask.Task;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A task's progress dialog, as the ADB app info and the plugin download open it. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   // The size count of a folder runs to its end: the dialog closes and tells that it completed.
   @Test
   public void taskProgressClosesWithTheCompletionMessage() throws Exception {
      File dir = this.folder.newFolder("apps");
      Files.write(new File(dir, "a.apk").toPath(), new byte[300]);
      BaseFileEntry entry = new BaseFileEntry(dir.getPath(), FileType.FOLDER);
      entry.setName("apps");
      FileInfoTask task = new FileInfoTask(entry);
      task.setDescription("Size of apps");
      TaskProgressDialog dialog = new TaskProgressDialog(this.activity, "Size", task);
      dialog.show();
      assertTrue(dialog.isShowing());
      task.start(false);
      ShadowLooper.idleMainLooper();
      assertEquals(4, task.getStatus());
      assertFalse(dialog.isShowing());
      assertEquals("Size of apps " + this.activity.getString(R.string.operation_completed), ShadowToast.getTextOfLatestToast());
      assertEquals(300, task.getTotals().size);
   }

   // The status dialog tells its listener how it closed: cancelled, or dismissed.
   @Test
   public void statusDialogTellsItsListenerHowItClosed() throws Exception {
      final StringBuilder calls = new StringBuilder();
      StatusDialog.StatusListener listener = new StatusDialog.StatusListener() {
         public void onCancelled() { calls.append("cancelled "); }
         public void onDismissed() { calls.append("dismissed "); }
         public void onDone() { calls.append("done "); }
      };
      StatusDialog cancelled = StatusDialog.create(this.activity);
      cancelled.setListener(listener);
      cancelled.show();
      cancelled.cancel();
      StatusDialog dismissed = StatusDialog.create(this.activity);
      dismissed.setListener(listener);
      dismissed.show();
      dismissed.dismiss();
      ShadowLooper.idleMainLooper();
      assertEquals("cancelled dismissed ", calls.toString());
   }

   // The operation dialog: a task that can't be cancelled keeps it open on Cancel; a failure's
   // message is the task's own unless its code has a fixed one (13 not found, 14 no space, 12
   // size mismatch).
   @Test
   public void operationDialogCancelAndFailureMessages() throws Exception {
      app.filetask.DeleteOperation task = new app.filetask.DeleteOperation(com.pelvorix.fs.FileObjectFactory.getInstance(),
            new java.util.ArrayList<com.pelvorix.fs.FsEntry>());
      task.stats.cancellable = false;
      OperationProgressDialog dialog = new OperationProgressDialog(this.activity, "Deleting", task, false);
      dialog.showDialog();
      ((android.widget.Button) dialog.findViewById(R.id.buttonNegative)).performClick();
      assertTrue(dialog.isShowing());

      app.filetask.TaskResult result = new app.filetask.TaskResult();
      result.status = 10000;
      result.value = new app.filetask.TaskResult.ErrorInfo("disk gone", null);
      assertEquals("disk gone", dialog.getStatusMessage(result));
      result.status = 13;
      assertEquals(this.activity.getString(R.string.operation_txt_not_found), dialog.getStatusMessage(result));
      result.status = 14;
      assertEquals(this.activity.getString(R.string.operation_txt_spcace_not_enough), dialog.getStatusMessage(result));
      result.status = 12;
      assertEquals(this.activity.getString(R.string.operation_txt_remote_size_not_match), dialog.getStatusMessage(result));
   }

   // A silent task's dialog: Pause holds the running task at its next checkpoint, Resume lets it
   // go on.
   @Test
   public void pauseHoldsASilentTaskAndResumeLetsItGo() throws Exception {
      final Task task = new Task() {
         {
            this.silent = true;
         }
      };
      task.setStatus(2);
      OperationProgressDialog dialog = new OperationProgressDialog(this.activity, "Copying", task, false);
      dialog.showDialog();
      Button button = (Button) dialog.findViewById(R.id.buttonPositive);
      assertEquals(this.activity.getString(R.string.operation_pause), button.getText().toString());
      button.performClick();
      Thread worker = new Thread(new Runnable() {
         public void run() {
            task.resumeAfterDecision();
         }
      });
      worker.start();
      for (int i = 0; i < 200 && task.getStatus() != 3; i++) {
         Thread.sleep(10);
      }
      assertEquals(3, task.getStatus());
      assertEquals(this.activity.getString(R.string.browser_activated_opera_to_resume), button.getText().toString());
      button.performClick();
      worker.join(2000);
      assertEquals(2, task.getStatus());
   }

   // A download that opens its file when done, its dialog on the application's context: the
   // file's screen starts in a task of its own.
   @Test
   public void openAfterDownloadFromTheApplicationsDialog() throws Exception {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         exchange.sendResponseHeaders(200, 2);
         exchange.getResponseBody().write("hi".getBytes());
         exchange.close();
      });
      server.start();
      FileTask task = new FileTask(FileObjectFactory.getInstance(this.activity),
            "http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt", this.folder.getRoot().getPath());
      task.openAfterDownload = true;
      new OperationProgressDialog(this.activity, "Download", task, false, false, true);
      task.start(false);
      server.stop(0);
      assertEquals(4, task.getStatus());
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(ShowDialogActivity.class.getName(), started.getComponent().getClassName());
   }
}
