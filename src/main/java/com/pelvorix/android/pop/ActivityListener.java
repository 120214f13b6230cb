package com.pelvorix.android.pop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.fs.impl.local.TreeAccessDialog;

import app.filetask.DecisionListener;
import app.filetask.IdleListener;
import app.filetask.Task;
import app.filetask.TaskListener;

/**
 * Binds a task to the activity that shows it: asks the task's decisions with dialogs on that
 * activity (overwrite a name that exists, an archive's password, an SD card's folder tree), tells
 * a failed task's message, and reloads the file list once no task runs any more.
 */
public class ActivityListener implements TaskListener, DecisionListener, IdleListener {
   private final Context context;
   private String shownError = null;

   public ActivityListener(Context context) {
      this.context = context;
   }

   @Override
   public void onTaskUpdate(Task task, TaskInfo stats) {
      final String message = stats.errorMessage;
      if (stats.failed && message != null && !message.equals(this.shownError)) {
         this.shownError = message;
         runOnUi(new Runnable() {
            @Override
            public void run() {
               ToastHelper.showToast(ActivityListener.this.context, message, 1);
            }
         });
      }
   }

   @Override
   public void onDecision(final Task task, final BaseDecision req) {
      runOnUi(new Runnable() {
         @Override
         public void run() {
            if (req instanceof OverwriteDecision) {
               askOverwrite(task, (OverwriteDecision) req);
            } else if (req instanceof MessageDecision) {
               askPassword(task, (MessageDecision) req);
            } else if (req instanceof PickDecision) {
               askTreeAccess(task, (PickDecision) req);
            } else {
               task.handleEvent(5, req);
            }
         }
      });
   }

   // Task keeps its idle listeners for good: only the main window that runs reloads, not a closed one.
   @Override
   public void onIdle() {
      if (this.context == com.pelvorix.android.pop.view.FileExplorerActivity.getInstance()) {
         runOnUi(new Runnable() {
            @Override
            public void run() {
               ((com.pelvorix.android.pop.view.FileExplorerActivity) ActivityListener.this.context).refresh();
            }
         });
      }
   }

   private void askOverwrite(final Task task, final OverwriteDecision decision) {
      new BaseDialog.Builder(this.context)
            .setTitle(R.string.overwrite_title)
            .setMessage(this.context.getString(R.string.overwrite_message, decision.name))
            .setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  decision.overwrite = true;
                  task.handleEvent(5, decision);
               }
            })
            .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  decision.overwrite = false;
                  task.handleEvent(5, decision);
               }
            })
            .setCancelable(false).show();
   }

   private void askPassword(final Task task, final MessageDecision decision) {
      new PasswordDialog(this.context, false) {
         @Override
         protected void onPositive() {
            decision.message = getPassword();
            decision.confirmed = true;
            dismiss();
            task.handleEvent(5, decision);
         }

         @Override
         protected void onNegative() {
            decision.message = null;
            decision.confirmed = false;
            dismiss();
            task.handleEvent(5, decision);
         }
      }.show();
   }

   // The folder tree of a storage the app may not write directly (SD card), from the system picker.
   private void askTreeAccess(final Task task, final PickDecision decision) {
      TreeAccessDialog.create(this.context, decision.name, decision.path).show(new TreeAccessDialog.PickerCallback() {
         @Override
         public void onPicked(Uri uri) {
            decision.uri = uri;
            decision.mode = uri == null ? 0 : 4;
            task.handleEvent(5, decision);
         }

         @Override
         public void onCancel() {
            onPicked(null);
         }
      });
   }

   private void runOnUi(Runnable r) {
      if (this.context instanceof Activity) {
         ((Activity) this.context).runOnUiThread(r);
      } else {
         new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
      }
   }
}
