package com.pelvorix.android.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DownloaderActivity;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.FileActionDialog;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.fs.FileObjectFactory;

import app.filetask.FileTask;
import app.filetask.OperationListener;
import app.filetask.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A running task shows its progress notification; a tap on it opens the task's dialog. */
@RunWith(RobolectricTestRunner.class)
public class TaskNotificationTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private static Notification find(FileExplorerActivity activity, int title) {
      return find(activity, activity.getString(title));
   }

   private static Notification find(FileExplorerActivity activity, String title) {
      NotificationManager manager = activity.getSystemService(NotificationManager.class);
      for(Notification notification : shadowOf(manager).getAllNotifications()) {
         if(title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
            return notification;
         }
      }
      return null;
   }

   private static void settle() throws InterruptedException {
      ShadowLooper.idleMainLooper();
      for(int i = 0; i < 500 && !Task.isIdle(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
   }

   // Delete in a file's properties runs as a task with its ongoing notification (kept once done:
   // the auto-clear setting is off); its tap goes to the task screen for that task.
   @Test
   public void deleteShowsItsOngoingNotification() throws Exception {
      File old = new File(Environment.getExternalStorageDirectory(), "old.txt");
      old.createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notification_auto_clear", false).commit();
      new FileActionDialog(activity, FileObjectFactory.getInstance(activity).getFileObject(old.getPath())).show();
      ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();

      Notification notification = find(activity, R.string.notify_deleting);
      assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
      Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
      assertEquals(ShowDialogActivity.class.getName(), tap.getComponent().getClassName());
      assertTrue(tap.getLongExtra("task_id", -1) > 0);
      settle();
   }

   // A download that waits for its server: its notification's tap opens the task's progress
   // dialog on the task screen, which closes with the dialog once the task has failed.
   @Test
   public void tapOpensTheDialogOfTheRunningTask() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      String dir = new File(Environment.getExternalStorageDirectory(), "Download").getPath();
      FileTask task = DownloaderActivity.startDownload(activity, dir, "http://127.0.0.1:" + silent.getLocalPort() + "/a.bin",
            new OperationListener() {
               @Override
               public void onStatusChanged(Task task, int oldStatus, int newStatus) {
               }
            }, false, null, false, null, true);
      for(int i = 0; i < 250 && task.getStatus() != 2; i++) {
         Thread.sleep(20);
      }
      Notification notification = find(activity, R.string.notify_downloading);
      Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

      ActivityController<ShowDialogActivity> screen = Robolectric.buildActivity(ShowDialogActivity.class, tap).setup();
      ShadowLooper.idleMainLooper();
      OperationProgressDialog dialog = (OperationProgressDialog) ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertEquals(dialog, OperationProgressDialog.dialogsById.get(task.getId()));

      silent.setSoTimeout(20000);
      Socket request = silent.accept();
      request.setSoLinger(true, 0);
      request.close();
      silent.close();
      settle();
      ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
      assertEquals(5, task.getStatus());
      assertTrue(screen.get().isFinishing());
   }

   // Sizes past an int's range are shown in hundredths; a failed copy tells why (13: not found)
   // and its tap opens the task's dialog with Retry.
   @Test
   public void progressScaleAndFailedCopy() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      FileObjectFactory factory = FileObjectFactory.getInstance(activity);
      File root = Environment.getExternalStorageDirectory();
      java.util.List<com.pelvorix.fs.FsEntry> files = new java.util.ArrayList<com.pelvorix.fs.FsEntry>();
      files.add(factory.getFileObject(new File(root, "a.txt").getPath()));
      app.filetask.CopyOperation copy = new app.filetask.CopyOperation(factory, files, factory.getFileObject(root.getPath()));
      TaskNotification notification = new TaskNotification(activity, "Copying", copy);
      app.filetask.TaskListener.TaskInfo info = new app.filetask.TaskListener.TaskInfo();
      info.cancellable = false;
      info.total = 5000000000L;
      info.done = 2500000000L;
      notification.onTaskUpdate(copy, info);
      Notification shown = find(activity, R.string.notify_copying);
      assertEquals(50000000, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
      assertEquals(25000000, shown.extras.getInt(Notification.EXTRA_PROGRESS));

      copy.setResult(13, null);
      notification.onStatusChanged(copy, 2, 5);
      ShadowLooper.idleMainLooper();
      shown = find(activity, activity.getString(R.string.notify_copy) + " " + activity.getString(R.string.notify_failed));
      assertEquals(activity.getString(R.string.notify_not_found), shown.extras.getString(Notification.EXTRA_TEXT));
      Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
      Robolectric.buildActivity(ShowDialogActivity.class, tap).setup();
      ShadowLooper.idleMainLooper();
      OperationProgressDialog dialog = (OperationProgressDialog) ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertEquals(activity.getString(R.string.operation_retry), dialog.getConfirmButton().getText().toString());
   }

   // A finished copy of a folder: the notification tells where it went, and Open on its tap's
   // dialog shows that folder in the main window.
   @Test
   public void finishedCopyOpensItsFolder() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File docs = new File(root, "Docs");
      new File(docs, "Old").mkdirs();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      FileObjectFactory factory = FileObjectFactory.getInstance(activity);
      java.util.List<com.pelvorix.fs.FsEntry> files = new java.util.ArrayList<com.pelvorix.fs.FsEntry>();
      files.add(factory.getFileObject(new File(docs, "Old").getPath()));
      app.filetask.CopyOperation copy = new app.filetask.CopyOperation(factory, files, factory.getFileObject(docs.getPath()));
      new TaskNotification(activity, "Copying", copy).onStatusChanged(copy, 2, 4);
      ShadowLooper.idleMainLooper();

      Notification done = find(activity, R.string.notify_copy_done);
      Intent tap = shadowOf(done.contentIntent).getSavedIntent();
      Robolectric.buildActivity(ShowDialogActivity.class, tap).setup();
      ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(docs.getPath(), activity.getCurrentPath());
   }

   // A finished copy of a file that no app opens: Open on its tap's dialog shows the file's folder.
   @Test
   public void finishedCopyOfAFileNoAppOpensShowsItsFolder() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File docs = new File(root, "Docs");
      docs.mkdirs();
      File photo = new File(root, "photo.jpg");
      photo.createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      shadowOf(activity.getApplication()).checkActivities(true);
      FileObjectFactory factory = FileObjectFactory.getInstance(activity);
      java.util.List<com.pelvorix.fs.FsEntry> files = new java.util.ArrayList<com.pelvorix.fs.FsEntry>();
      files.add(factory.getFileObject(photo.getPath()));
      app.filetask.CopyOperation copy = new app.filetask.CopyOperation(factory, files, factory.getFileObject(docs.getPath()));
      new TaskNotification(activity, "Copying", copy).onStatusChanged(copy, 2, 4);
      ShadowLooper.idleMainLooper();

      Intent tap = shadowOf(find(activity, R.string.notify_copy_done).contentIntent).getSavedIntent();
      Robolectric.buildActivity(ShowDialogActivity.class, tap).setup();
      ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(docs.getPath(), activity.getCurrentPath());
   }
}
