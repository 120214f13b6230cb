package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.android.ui.notification.TaskNotification;
import com.pelvorix.android.util.FileUtils;

import app.filetask.Task;

/**
 * The see-through screen that a task notification opens: the progress dialog of a running task,
 * a stopped copy or move to retry ("resume_task"), or a finished task's message with the way to
 * its file or folder ("openfileOrFolder"). The dialogs show at once; the screen ends with them.
 */
public class ShowDialogActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      long taskId = intent.getLongExtra("task_id", -1);
      String title = String.valueOf(intent.getCharSequenceExtra("task_title"));
      Dialog dialog;
      if (intent.getBooleanExtra("resume_task", false)) {
         Task task = TaskNotification.getTask(taskId);
         if (task != null) {
            dialog = new OperationProgressDialog(this, title, task, true, true).setDelayedShow(false);
         } else {
            // The stopped task is gone (the app was started again): only its account is left.
            dialog = new OperationProgressDialog(this, title, intent.getStringExtra("task_source_names"),
                  intent.getStringExtra("count_info"), intent.getStringExtra("source"),
                  intent.getStringExtra("target"), true).setDelayedShow(false);
         }
      } else if (taskId != -1) {
         Task task = Task.findById(taskId);
         if (task == null) {
            this.finish();
            return;
         }
         dialog = new OperationProgressDialog(this, title, task).setDelayedShow(false);
      } else if (intent.getBooleanExtra("openfileOrFolder", false) && intent.getData() != null) {
         dialog = this.createOpenDialog(intent.getStringExtra("title"), intent.getStringExtra("message"),
               intent.getData().toString(), intent.getBooleanExtra("pathIsDir", true));
      } else {
         this.finish();
         return;
      }
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface d) {
            ShowDialogActivity.this.finish();
         }
      });
      dialog.show();
   }

   // Open shows the folder in the main window (brought to the front); a file is opened by the app
   // for its type, or else its folder is shown.
   private Dialog createOpenDialog(String title, String message, final String path, final boolean isDir) {
      return new BaseDialog.Builder(this).setTitle(title).setMessage(message)
            .setConfirmButton(R.string.action_open, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  Intent open = isDir ? null : FileOpenIntents.create(ShowDialogActivity.this, path);
                  try {
                     if (open != null) {
                        ShowDialogActivity.this.startActivity(open);
                     }
                  } catch (Exception e) {
                     // no app takes this type: its folder is shown instead
                     open = null;
                  }
                  if (open == null) {
                     String folder = isDir ? path : FileUtils.getParentPath(path);
                     FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                     if (explorer != null) {
                        explorer.openPath(folder);
                     }
                     open = new Intent(ShowDialogActivity.this, FileExplorerActivity.class).setData(Uri.parse(folder))
                           .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                     ShowDialogActivity.this.startActivity(open);
                  }
                  dialog.dismiss();
               }
            })
            .setCancelButton(R.string.confirm_close, null).create();
   }
}
