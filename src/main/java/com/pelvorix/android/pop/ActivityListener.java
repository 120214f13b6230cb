package com.pelvorix.android.pop;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.fs.impl.local.TreeAccessDialog;

import app.filetask.DecisionListener;
import app.filetask.Task;
import app.filetask.TaskListener;

/**
 * Ties a task to the activity it was started from: the questions the task asks while it runs are
 * put to the user there, and the answer resumes the task.
 */
public class ActivityListener implements TaskListener, DecisionListener {
   private final Context context;
   private final Handler handler = new Handler(Looper.getMainLooper());

   public ActivityListener(Context context) {
      this.context = context;
   }

   // Progress is shown by the dialogs and notifications that hold the task.
   public void onTaskUpdate(Task task, TaskInfo stats) {
   }

   /**
    * A folder pick (SD-card access) asks the user for the tree on the main thread; a question this
    * activity has no dialog for is answered as it stands, so the task goes on.
    */
   public void onDecision(final Task task, final BaseDecision decision) {
      if (!(decision instanceof PickDecision)) {
         task.handleEvent(5, decision);
         return;
      }
      final PickDecision pick = (PickDecision) decision;
      handler.post(new Runnable() {
         public void run() {
            TreeAccessDialog.create(context, pick.name, pick.path).show(new TreeAccessDialog.PickerCallback() {
               public void onPicked(Uri uri) {
                  answer(task, pick, uri);
               }

               public void onCancel() {
                  answer(task, pick, null);
               }
            });
         }
      });
   }

   private static void answer(Task task, PickDecision decision, Uri uri) {
      decision.uri = uri;
      decision.mode = uri == null ? 0 : 4;
      task.handleEvent(5, decision);
   }
}
