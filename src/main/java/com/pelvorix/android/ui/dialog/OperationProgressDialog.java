/*
 * Shows a progress dialog for a background Task and keeps a TransferProgressView, the dialog's
 * buttons and an optional TaskNotification in step with the task's callbacks. The main constructor
 * registers the dialog in the static dialogsById map under the task id. It then attaches the
 * view's task listener and one status listener, and sets up either retry and cancel buttons
 * (interactive mode) or pause, resume, close and cancel buttons plus a notification. Status
 * changes to 4 and 5 decide whether to show a toast, keep the dialog open as a result panel, or
 * schedule a dismissal held until two seconds after the dialog appeared. show() only displays the
 * dialog if the task is still in progress when a posted check runs, and dismiss() detaches the
 * listeners and clears the map entries.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.multicopy.MultiThreadCopy;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.RemoteSynchronizer;
import com.pelvorix.android.ui.notification.TaskNotification;
import com.pelvorix.android.view.OperationBarManager;
import com.pelvorix.android.view.TransferProgressView;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.ChildFileEntry;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.compress.CompressEntryFile;
import com.pelvorix.fs.impl.compress.CompressFileSystemException;
import com.pelvorix.fs.impl.local.LocalStorageHelper;

import app.filetask.CopyTask;
import app.filetask.DeleteOperation;
import app.filetask.PasteOperation;
import app.filetask.RenameOperation;
import app.filetask.FileOperation;
import app.filetask.DecryptTask;
import app.filetask.FileOperationTask;
import app.filetask.FileTask;
import app.filetask.ExtractOperation;
import app.filetask.CopyOperation;
import app.filetask.RecursiveSizeScanner;
import app.filetask.ScanOperation;
import app.filetask.Task;
import app.filetask.TaskResult;
import app.filetask.OperationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on BaseDialog for mContext, getString and the left, middle, right, confirm, cancel and
 * single button setters. The two static maps are shared by every instance.
 */
public class OperationProgressDialog extends BaseDialog {

    /**
     * The tracked task. The ShowDialogActivity constructor never sets it, which is why dismiss()
     * checks it for null.
     */
    private Task operation = null;
    /**
     * Kept so dismiss() can remove this exact status listener and the FileOperation retry path can
     * add it back.
     */
    private OperationListener listener;
    /**
     * Created by setupNotification or taken from notificationsById. Set to null again when status
     * 5 arrives while the dialog is still live.
     */
    private TaskNotification notification;

    /**
     * A copy of the listener given to setOnDismissListener, so the code can call it directly when
     * the dialog was never shown.
     */
    private DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnClickListener cancelClickListener;
    private DialogInterface.OnClickListener closeClickListener;
    private DialogInterface.OnClickListener pauseClickListener;
    private DialogInterface.OnClickListener resumeClickListener;

    /**
     * Starts true. Cleared on status 4, and on status 5 for task types outside the listed set.
     * Once false, the posted checks in show() report a dismissal instead of displaying, and a
     * status-5 message goes to a toast.
     */
    private boolean autoClose = true;
    private boolean pending = false;
    /**
     * Wall-clock milliseconds when startShow last displayed the dialog. Zero means it has never
     * been shown, which makes scheduleDismiss use no delay and lets the status-5 handler display
     * the dialog itself.
     */
    private long startTime = 0;
    /**
     * Chooses between one check after 1500 ms and immediate polling in show(); only read when
     * show() is called.
     */
    private boolean delayedShow = true;
    /**
     * Gates setupNotification. The FileOperation retry button sets it back to true so a new
     * notification can be created.
     */
    private boolean notificationEnabled = true;
    /**
     * When true, the constructor shows the task's result message with retry or storage-settings
     * and cancel buttons instead of progress controls, and show() displays without checking the
     * status.
     */
    private boolean interactive = false;
    /**
     * Set by dismiss() and cleared by startShow(). The posted status-5 runnable checks it so it
     * leaves the notification alone once the dialog is gone.
     */
    private boolean dismissed = false;

    /**
     * Bound to the looper of the constructing thread. UI work triggered by task callbacks is
     * posted through it, including the 400 ms and 1500 ms re-checks and the delayed dismissal.
     */
    private Handler handler;
    private Activity activity;
    private TransferProgressView contentView;

    /**
     * Public map from task id to its dialog. The main constructor adds an entry; dismiss() and
     * unregister() remove it.
     */
    public static final Map<Long, Dialog> dialogsById = new HashMap<Long, Dialog>();
    /**
     * Public map from task id to its notification, used by setupNotification to reuse rather than
     * duplicate a notification for the same task. Entries leave when the notification reports the
     * task shown or done, or on status 5.
     */
    public static final Map<Long, TaskNotification> notificationsById = new HashMap<Long, TaskNotification>();

    /**
     * Uses notifications on, non-interactive mode and the activity as the dialog context.
     */
    public OperationProgressDialog(Activity activity, String title, Task op) {
        this(activity, title, op, true, false);
    }

    public OperationProgressDialog(Activity activity, String title, Task op, boolean notify) {
        this(activity, title, op, notify, false);
    }

    public OperationProgressDialog(Activity activity, String title, Task op, boolean notify, boolean interactive) {
        this(activity, title, op, notify, interactive, false);
    }

    /**
     * With releaseContext the dialog is built on the application context instead of the activity,
     * and at the end its window type becomes TYPE_SYSTEM_ALERT. The activity is still kept for the
     * view, the notification and dismiss().
     */
    public OperationProgressDialog(Activity activity, String title, Task op, boolean notify, boolean interactive, boolean releaseContext) {
        super(releaseContext ? FexApplication.getInstance() : activity);
        operation = op;
        notificationEnabled = notify;
        this.interactive = interactive;
        // Registered before any listener is attached; dismiss() and unregister() undo this.
        dialogsById.put(operation.getId(), this);

        this.activity = activity;

        delayedShow = true;
        setCancelable(true);
        setTitle(title);

        // optString yields an empty string for a missing key, so both values are never null here.
        String source = operation.getJson().optString("source");
        String target = operation.getJson().optString("target");

        // Local, remote and media sources are reduced to a file name; any other source text is
        // shown unchanged.
        if (FileUtils.isRemotePath(source)
                || FileUtils.isLocalPath(source)) {
            source = FileUtils.getFileName(source);
        } else if (FileUtils.isMediaPath(source)) {
            source = FileUtils.getFileName(source);
        }

        // Only remote and local targets are reduced to a file name; media targets and other values
        // stay as full strings.
        if (FileUtils.isRemotePath(target)) {
            target = FileUtils.getFileName(target);
        } else if (FileUtils.isLocalPath(target)) {
            target = FileUtils.getFileName(target);
        }
        // The shortened source and target become the view's type and target texts.
        setupContentView(activity, source, target);
        handler = new Handler();

        // listen on activity
        final ActivityListener l = new ActivityListener(activity);
        // The same ActivityListener is attached both as a global listener and as a per-task
        // listener.
        operation.addGlobalListener(l);
        operation.addListener(l);
        // Closing only hides the dialog; the task is not stopped.
        closeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };
        // Cancelling goes through cancelOperation, which does nothing unless the task's stats mark
        // it cancellable.
        cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOperation(operation);
            }
        };
        // Pause and resume only apply to silent tasks. After resuming, the button in the same slot
        // that setupButtons chose (right for visible tasks, confirm otherwise) turns back into
        // pause.
        resumeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (operation.isSilent()) {
                    operation.resume();
                    if (operation.isVisible()) {
                        setRightButton(
                                mContext.getString(R.string.operation_pause),
                                pauseClickListener);
                    } else {
                        setConfirmButton(
                                mContext.getString(R.string.operation_pause),
                                pauseClickListener);
                    }
                }
            }
        };
        // Mirrors the resume listener: asks the task to pause, then relabels the same slot so the
        // next tap resumes.
        pauseClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (operation.isSilent()) {
                    operation.requestPause();

                    if (!operation.isVisible()) {
                        setConfirmButton(
                                mContext.getString(R.string.browser_activated_opera_to_resume),
                                resumeClickListener);
                    } else {
                        setRightButton(
                                mContext.getString(R.string.browser_activated_opera_to_resume),
                                resumeClickListener);

                    }
                }
            }
        };

        // Interactive mode: a result status of 17 gets a button that dismisses and opens storage
        // settings through LocalStorageHelper; any other status gets a retry button.
        if (interactive) {
            if (operation.getResult().status == 17) {
                setConfirmButton(mContext.getString(R.string.dialog_btn_resetting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                LocalStorageHelper.showStorageSettings(OperationProgressDialog.this.mContext);
                            }
                        });
            } else {
                // Retry drops the old notification, restores the in-progress title (Paste, then
                // Copy, then FileOperation; the first match wins, and other types keep their
                // title), rebuilds the buttons and notification, and shows the speed again. It
                // marks a FileOperation as retrying before restart().
                setConfirmButton(mContext.getString(R.string.operation_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskNotification.removeTask(operation.getId());
                        if (operation instanceof PasteOperation) {
                            setTitle(mContext.getString(R.string.operation_pasting));
                        } else if (operation instanceof CopyOperation) {
                            setTitle(mContext.getString(R.string.operation_copying));
                        } else if (operation instanceof FileOperation) {
                            setTitle(mContext.getString(R.string.operation_moving));
                        }
                        setupButtons();
                        setupNotification();
                        contentView.setSpeedVisibility(View.VISIBLE);
                        setMessage((String) null);
                        if (operation instanceof FileOperation) {
                            FileOperation op = (FileOperation) operation;
                            op.setRetrying(true);
                        }
                        operation.restart();
                    }
                });
            }
            // Cancel drops the notification, dismisses, and lets startOperationFromList delete a
            // partly written multi-threaded copy target.
            setCancelButton(mContext.getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskNotification.removeTask(operation.getId());
                    dismiss();
                    startOperationFromList();
                }
            });
        } else {
            // Non-interactive dialogs get the pause, close and cancel layout chosen by
            // setupButtons.
            setupButtons();
        }

        // The view's own listener receives progress updates; this status listener handles only
        // transitions.
        operation.addListener(contentView.taskListener);
        operation.addStatusListener(this.listener = new OperationListener() {
            @Override
            public void onStatusChanged(final Task task, int from, int to) {
                // Status 4: autoClose is cleared so pending show checks stop. Tasks other than
                // FileTask whose result status is not 3 get a toast with the description plus the
                // in-background text. A dismissal is then scheduled before the onOperationDone
                // hook runs.
                if (to == 4) {
                    autoClose = false;
                    if (!(task instanceof FileTask) && task.getResult().status != 3) {
                        String msg = getProgressMessage();
                        if (!StringUtils.isEmpty(msg)) {
                            showMessageAsync(msg);
                        }
                    }
                    scheduleDismiss();
                    onOperationDone(task);
                    // A FileTask always drops its notification. With openAfterDownload it starts
                    // ShowDialogActivity with the saved path as data. FLAG_ACTIVITY_NEW_TASK is
                    // needed because mContext may be the application context.
                    if (task instanceof FileTask) {
                        if (notification != null) {
                            notification.dismiss();
                        }
                        FileTask fileTask = (FileTask) task;
                        if (fileTask.openAfterDownload) {
                            String savePath = fileTask.getSavePath();
                            String fileName = FileUtils.getFileName(savePath);
                            Intent intent = new Intent(mContext,
                                    ShowDialogActivity.class);
                            // The completion string is formatted with an empty argument, then "!",
                            // a newline and the saved-to text followed by the file name.
                            String message = mContext.getString(R.string.operation_download_complete, "") + "!"
                                    + "\n" + mContext.getString(R.string.message_download_saved) + fileName;
                            intent.setData(Uri.parse(savePath));
                            intent.putExtra("title", mContext.getString(R.string.operation_download));
                            intent.putExtra("message", message);
                            intent.putExtra("openfileOrFolder", true);
                            intent.putExtra("pathIsDir", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Java's && binds tighter than ||, so the keep-notification check applies
                        // only to the FileOperation term. Every listed type clears its
                        // notification only when the app-wide auto-clear setting is on.
                        if (notification != null) {
                            if (operation instanceof FileOperation && !((FileOperation) operation).isKeepNotification()
                                    || operation instanceof FileOperationTask
                                    || operation instanceof ScanOperation
                                    || operation instanceof RecursiveSizeScanner
                                    || operation instanceof DeleteOperation
                                    || operation instanceof RenameOperation
                                    || operation instanceof ExtractOperation
                                    || operation instanceof DecryptTask
                                    || operation instanceof CopyTask) {
                                if (FexApplication.getInstance().isNotificationAutoClear()) {
                                    notification.dismiss();
                                }
                            }
                        }
                    }
                } else if (to == 5) {
                    // Status 5: the notification is removed on the handler thread. It is skipped
                    // if the dialog was already dismissed, so a later dialog for the same task
                    // keeps its entry.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismissed) {
                                return;
                            }
                            if (notification != null) {
                                notificationsById.remove(task.getId());
                                notification.dismiss();
                                notification = null;
                            }
                        }
                    });

                    // Only the listed task types keep autoClose, which the redisplay path below
                    // requires; any other type ends with a toast.
                    if (!(task instanceof FileOperation) &&
                            !(task instanceof FileOperationTask) &&
                            !(task instanceof ScanOperation) &&
                            !(task instanceof RenameOperation) &&
                            !(task instanceof FileTask) &&
                            !(task instanceof ExtractOperation) &&
                            !(task instanceof DecryptTask)) {
                        autoClose = false;
                    }
                    // Uses the error text in the result, or the fixed text for statuses 13, 14 and
                    // 12.
                    TaskResult result = task.getResult();
                    String message = getStatusMessage(result);
                    // A result status of 1 skips both the space dialog and the cancelled hook.
                    if (result.status != 1) {
                        // Status 15 opens a separate dialog whose confirm button opens a web page
                        // with ACTION_VIEW. A failure to start that activity is swallowed, and the
                        // message may stay null, so this dialog is simply dismissed.
                        if (result.status == 15) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new BaseDialog.Builder(mContext)
                                            .setTitle(R.string.operation_fail_for_no_sufficient_space)
                                            .setMessage(R.string.operation_try_to_fix_space)
                                            .setConfirmButton(R.string.operation_try_to_fix,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                final DialogInterface dialog,
                                                                final int which) {
                                                            Intent intent = new Intent(
                                                                    Intent.ACTION_VIEW);
                                                            intent.setData(Uri
                                                                    .parse("http://service.example/notify/1t"));
                                                            try {
                                                                mContext.startActivity(intent);
                                                            } catch (final Exception e) {

                                                            }
                                                        }
                                                    })
                                            .setCancelButton(R.string.operation_browser_error, null)
                                            .show();
                                }
                            });
                        } else {
                            // Other failures run the onOperationCancelled hook and fall back to
                            // the generic cancelled text.
                            onOperationCancelled(task);
                            if (message == null) {
                                message = getString(R.string.operation_canceled);
                            }
                        }
                    }
                    // A message becomes a toast and the dialog is dismissed when the status is 16,
                    // autoClose is off, there are no stats, or a task that is not a FileOperation
                    // processed zero bytes and zero items. A FileOperation in that state keeps the
                    // dialog as a result panel.
                    if (!StringUtils.isEmpty(message)) {
                        if (result.status == 16
                                || !autoClose
                                || operation.stats == null
                                || (operation.stats.processedSize <= 0 && operation.stats.processedCount <= 0 && !(operation instanceof FileOperation))) {

                            showMessageAsync(message);
                        } else {
                            // The result panel is built on the handler thread. The return below
                            // skips scheduleDismiss so the dialog stays open until a button is
                            // pressed.
                            final String msg = message;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    // If autoClose still holds and the dialog was never shown, it
                                    // is shown now and given the final stats. The speed is cleared
                                    // in a further post so it runs after that update.
                                    if (autoClose && startTime == 0) {
                                        startShow();
                                        if (operation.stats != null) {
                                            contentView.taskListener.onTaskUpdate(operation,
                                                    operation.stats);
                                        }
                                        handler.post(new Runnable() {
                                            public void run() {
                                                contentView.clearSpeed();
                                            }
                                        });
                                    } else {
                                        contentView.clearSpeed();
                                    }

                                    // Picks a cancelled title by task type; the first match wins.
                                    // msg is non-empty here, so the setMessage below replaces the
                                    // retry hint set for the three FileOperation branches.
                                    if (operation instanceof PasteOperation) {
                                        setTitle(mContext.getString(R.string.operation_paste) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                        setMessage(mContext.getString(R.string.operation_move) + " "
                                                + mContext.getString(R.string.operation_canceled) + ","
                                                + mContext.getString(R.string.operation_retry));
                                    } else if (operation instanceof CopyOperation) {
                                        setTitle(mContext.getString(R.string.operation_copy) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                        setMessage(mContext.getString(R.string.operation_copy) + " "
                                                + mContext.getString(R.string.operation_canceled) + ","
                                                + mContext.getString(R.string.operation_retry));
                                    } else if (operation instanceof FileOperation) {
                                        setTitle(mContext.getString(R.string.operation_move) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                        setMessage(mContext.getString(R.string.operation_move) + " "
                                                + mContext.getString(R.string.operation_canceled) + ","
                                                + mContext.getString(R.string.operation_retry));
                                    } else if (task instanceof FileOperationTask) {
                                        setTitle(mContext.getString(R.string.operation_delete) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                    } else if (task instanceof ScanOperation) {
                                        setTitle(mContext.getString(R.string.operation_scan) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                    } else if (task instanceof RenameOperation) {
                                        setTitle(mContext.getString(R.string.operation_rename) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                    } else if (task instanceof FileTask) {
                                        setTitle(mContext.getString(R.string.operation_download_canceled));
                                    } else if (task instanceof ExtractOperation) {
                                        setTitle(mContext.getString(R.string.operation_extract) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                    } else if (task instanceof DecryptTask) {
                                        setTitle(mContext.getString(R.string.operation_decrypt) + " "
                                                + mContext.getString(R.string.operation_canceled));
                                    }
                                    if (msg != null) {
                                        setMessage(msg);
                                    }

                                    // stats is non-null on this path because the toast branch
                                    // takes null stats. When nothing was processed, the view stops
                                    // receiving updates.
                                    if (operation.stats.processedSize == 0 && operation.stats.processedCount == 0) {
                                        contentView.unregister();
                                    }
                                    // Only FileOperation tasks get a retry or storage-settings
                                    // choice; every other type gets a single OK button.
                                    if (operation instanceof FileOperation) {
                                        if (operation.getResult().status == 17) {
                                            setConfirmButton(
                                                    mContext.getString(R.string.dialog_btn_resetting),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                final DialogInterface dialog,
                                                                final int which) {
                                                            dismiss();
                                                            LocalStorageHelper.showStorageSettings(
                                                                    OperationProgressDialog.this.mContext);
                                                        }
                                                    });
                                        } else {
                                            // This retry re-adds the view and status listeners and
                                            // sets notificationEnabled so setupNotification can
                                            // build a fresh notification. It then marks the
                                            // operation as retrying and restarts it.
                                            setConfirmButton(
                                                    mContext.getString(R.string.operation_retry),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            if (operation instanceof PasteOperation) {
                                                                setTitle(mContext
                                                                        .getString(R.string.operation_pasting));
                                                            } else if (operation instanceof CopyOperation) {
                                                                setTitle(mContext
                                                                        .getString(R.string.operation_copying));
                                                            } else if (operation instanceof FileOperation) {
                                                                setTitle(mContext
                                                                        .getString(R.string.operation_moving));
                                                            }
                                                            setupButtons();
                                                            notificationEnabled = true;
                                                            contentView
                                                                    .setSpeedVisibility(View.VISIBLE);
                                                            setMessage((String) null);
                                                            operation
                                                                    .addListener(contentView.taskListener);
                                                            operation.addStatusListener(listener);
                                                            setupNotification();
                                                            if (operation instanceof FileOperation) {
                                                                FileOperation op = (FileOperation) operation;
                                                                op.setRetrying(true);
                                                            }
                                                            operation.restart();
                                                        }
                                                    });
                                        }
                                        // Cancel dismisses, deletes a partial multi-threaded
                                        // target, and removes compressed entries from the
                                        // operation bar when the failure came from a compressed
                                        // file system.
                                        setCancelButton(
                                                mContext.getString(R.string.operation_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dismiss();
                                                        startOperationFromList();
                                                        showCompressFiles();
                                                    }
                                                });
                                        // Status 12 also shows the view's cancel indicator.
                                        if (operation.getResult().status == 12) {
                                            contentView.showCancel();
                                        }
                                    } else {
                                        // Other task types hide the panel, details and speed rows,
                                        // so only the title and message remain.
                                        contentView.setPanelVisibility(View.GONE);
                                        contentView.setDetailsVisibility(View.GONE);
                                        contentView.setSpeedVisibility(View.GONE);
                                        setSingleButton(mContext.getString(R.string.confirm_ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dismiss();
                                                    }
                                                });
                                    }

                                }
                            });

                            return;
                        }
                    }

                    // Reached when there is no message or the toast branch was taken.
                    scheduleDismiss();
                }
            }
        });

        // For a RemoteSynchronizer.RemoteTask the stats of its current inner operation are shown,
        // falling back to the task itself when there is none. The cast requires that inner
        // operation to be a FileOperation or null.
        Task statsTask = operation;
        if (operation instanceof RemoteSynchronizer.RemoteTask) {
            statsTask = (FileOperation) ((RemoteSynchronizer.RemoteTask) operation).getCurrentOperation();
            if (statsTask == null) {
                statsTask = operation;
            }
        }
        // Fills the view with any progress made before the dialog was built, reported under the
        // outer task.
        if (statsTask.stats != null) {
            contentView.taskListener.onTaskUpdate(operation, statsTask.stats);
        }
        // Interactive mode shows the result message, or a cancelled-and-retry text for Paste, Copy
        // and other FileOperation tasks. The speed row is hidden in a post so it runs after the
        // constructor returns.
        if (interactive) {
            String message = getStatusMessage(operation.getResult());
            if (operation instanceof PasteOperation) {
                if (message == null) {
                    message = mContext.getString(R.string.operation_paste) + " "
                            + mContext.getString(R.string.operation_canceled) + ","
                            + mContext.getString(R.string.operation_retry);
                }
                setMessage(message);
            } else if (operation instanceof CopyOperation) {
                if (message == null) {
                    message = mContext.getString(R.string.operation_copy) + " "
                            + mContext.getString(R.string.operation_canceled) + ","
                            + mContext.getString(R.string.operation_retry);
                }
                setMessage(message);
            } else if (operation instanceof FileOperation) {
                if (message == null) {
                    message = mContext.getString(R.string.operation_move) + " "
                            + mContext.getString(R.string.operation_canceled) + ","
                            + mContext.getString(R.string.operation_retry);
                }
                setMessage(message);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setSpeedVisibility(View.GONE);
                }
            });
        } else {
            // Only non-interactive dialogs create or reuse a notification at construction.
            setupNotification();
        }

        // Matches the application context chosen in super(); the window is made a system alert
        // window.
        if (releaseContext) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Builds a fixed information panel for ShowDialogActivity: no task, no listeners and no map
     * entry, just two titles and an OK button.
     */
    public OperationProgressDialog(ShowDialogActivity activity, String title, String fileName,
            String actionName, String type, String target, boolean interactive) {
        super(activity);

        this.interactive = interactive;
        setTitle(title);
        setupContentView(activity, type, target);
        handler = new Handler();

        // The first title is a formatted string that includes fileName; actionName is the second
        // title.
        contentView.setTitles(mContext.getString(R.string.operation_nogoon_condition2, fileName),
                actionName);

        // Hides the progress rows because there is no progress to show.
        contentView.setPanelVisibility(View.GONE);
        contentView.setDetailsVisibility(View.GONE);
        contentView.setSpeedVisibility(View.GONE);

        setSingleButton(mContext.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    /**
     * The view keeps a reference back to this dialog, and its root view becomes the dialog's
     * content.
     */
    private void setupContentView(Activity activity, String type, String target) {
        this.contentView = new TransferProgressView(activity, type, target);
        this.contentView.setDialog(this);
        setContentView(this.contentView.getRootView());
    }

    /**
     * Posting lets callers on any thread trigger the toast, which then runs on the handler's
     * thread.
     */
    private void showMessageAsync(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    /**
     * Both branches show a short toast on the dialog's context through ToastHelper.
     */
    private void showToast(String message) {
        if (operation instanceof FileOperationTask && activity instanceof FileExplorerActivity) {
            ToastHelper.showToast(getContext(), message, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.showToast(getContext(), message, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Silent and visible: close in the middle, pause or resume on the right, cancel on the left.
     * Silent and hidden: pause or resume plus cancel. Not silent: close plus cancel when visible,
     * else a single cancel. A task status of 3 offers resume instead of pause.
     */
    private void setupButtons() {
        if (operation.isSilent()) {
            if (operation.isVisible()) {
                setMiddleButton(mContext.getString(R.string.confirm_close),
                        closeClickListener);
                if (operation.getStatus() != 3) {
                    setRightButton(mContext.getString(R.string.operation_pause),
                            pauseClickListener);
                } else {
                    setRightButton(
                            mContext.getString(R.string.browser_activated_opera_to_resume),
                            resumeClickListener);
                }
                setLeftButton(mContext.getString(R.string.operation_cancel), cancelClickListener);
            } else {
                if (operation.getStatus() != 3) {
                    setConfirmButton(mContext.getString(R.string.operation_pause),
                            pauseClickListener);
                } else {
                    setConfirmButton(
                            mContext.getString(R.string.browser_activated_opera_to_resume),
                            resumeClickListener);
                }
                setCancelButton(mContext.getString(R.string.operation_cancel), cancelClickListener);
            }
        } else {
            if (operation.isVisible()) {
                setConfirmButton(mContext.getString(R.string.confirm_close),
                        closeClickListener);
                setCancelButton(mContext.getString(R.string.operation_cancel), cancelClickListener);
            } else {
                setSingleButton(mContext.getString(R.string.operation_cancel), cancelClickListener);
            }
        }
    }

    /**
     * A new notification needs notifications enabled, no existing entry for the task id, and one
     * of the listed task types. Its overrides drop the map entry once the task is shown or done.
     * When notifications are off and there is no entry, the current field is left as it is.
     */
    private void setupNotification() {
        // Avoid create duplicated notifications when the dialog is recreated.
        if (notificationEnabled && notificationsById.get(operation.getId()) == null
                && (operation instanceof FileOperationTask
                        || operation instanceof FileOperation
                        || operation instanceof ScanOperation
                        || operation instanceof RecursiveSizeScanner
                        || operation instanceof FileTask
                        || operation instanceof DeleteOperation
                        || operation instanceof RenameOperation
                        || operation instanceof ExtractOperation
                        || operation instanceof DecryptTask
                        || operation instanceof CopyTask
                )) {
            notification = new TaskNotification(activity, getTitle(), operation) {
                @Override
                protected void onTaskShown(Task t) {
                    notificationsById.remove(t.getId());
                }

                @Override
                protected void onTaskDone(Task t) {
                    notificationsById.remove(t.getId());
                }
            };
            notificationsById.put(operation.getId(), notification);
        } else if (notificationsById.get(operation.getId()) != null) {
            // Reuse the existing notification.
            notification = notificationsById.get(operation.getId());
        }
    }

    /**
     * Keeps the dialog up for at least 2000 ms after startShow. Shown 500 ms before completion,
     * the delay is 1500 ms; shown 3000 ms before, it is 0. With startTime 0 the duration is the
     * whole epoch time, so the delay is 0.
     */
    private void scheduleDismiss() {
        long now = System.currentTimeMillis();
        long duration = now - startTime;
        long delay = duration > 2000 ? 0 : 2000 - duration;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delay);
    }

    /**
     * Only a task whose class is exactly FileOperation qualifies, not subclasses. It looks at the
     * first selected item, and only when that item was multi-threaded with a size above zero.
     */
    private void startOperationFromList() {
        if (operation.getClass().equals(FileOperation.class)) {
            FileOperation oper = (FileOperation) operation;
            ArrayList<FileOperation.SelectedItem> items = oper.getSelectedItems();
            if (items.size() > 0) {
                FileOperation.SelectedItem selectedItem = items.get(0);
                if (selectedItem.multiThreaded && selectedItem.size > 0) {
                    List<FsEntry> entries = new ArrayList<FsEntry>();

                    // Deletes the original path mapped from the source's display path, or the
                    // item's target path when no mapping exists.
                    String originFilePath = oper.getOriginPath(selectedItem.source
                            .getDisplayPath());
                    if (originFilePath == null) {
                        originFilePath = selectedItem.targetPath;
                    }

                    entries.add(new ChildFileEntry(originFilePath, true));

                    // 某种原因产生的临时文件也一起删除
                    File file = MultiThreadCopy.getTempFile(originFilePath);
                    if (file.exists()) {
                        entries.add(new ChildFileEntry(file.getPath(), true));
                    }
                    // The deletion runs as a new FileOperationTask that is started at once and not
                    // tracked by this dialog.
                    FileOperationTask task = new FileOperationTask(
                            FileObjectFactory.getInstance(),
                            entries, false);
                    task.restart();

                }
            }
        }

    }

    /**
     * Also limited to the exact FileOperation class. It acts only when the result value is an
     * ErrorInfo whose cause is a CompressFileSystemException, and then removes that task's
     * compressed source entries from the operation bar.
     */
    private void showCompressFiles() {
        if (operation.getClass().equals(FileOperation.class)) {
            FileOperation oper = (FileOperation) operation;
            Object obj = operation.getResult().value;
            TaskResult.ErrorInfo info = null;
            if (obj instanceof TaskResult.ErrorInfo) {
                info = (TaskResult.ErrorInfo) obj;
            }
            if (info == null || info.cause == null || !(info.cause instanceof CompressFileSystemException)) {
                return;
            }
            List<FsEntry> list = oper.getSources();
            int size = list.size();

            if (size > 0) {
                List<FsEntry> compressList = new ArrayList<FsEntry>(size);
                for (FsEntry e : list) {
                    if (e instanceof CompressEntryFile) {
                        compressList.add(e);
                    }
                }

                if (compressList.size() > 0) {
                    OperationBarManager.getInstance(activity).removeFiles(compressList);
                }

            }

        }
    }

    /**
     * Overrides the view's titles; returns this so calls can be chained.
     */
    public OperationProgressDialog setProgress(String title, String type) {
        contentView.setCustomTitles(title, type);
        return this;
    }

    /**
     * Must be called before show() to change which display path it takes.
     */
    public OperationProgressDialog setDelayedShow(boolean delayedShow) {
        this.delayedShow = delayedShow;
        return this;
    }

    /**
     * Toasted on status 4 for tasks other than FileTask; subclasses may override it.
     */
    protected String getProgressMessage() {
        return operation.getDescription() + " "
                + getString(R.string.operation_in_background_process);
    }

    /**
     * The ErrorInfo text is used first, but statuses 13, 14 and 12 always replace it with fixed
     * strings. For example, status 14 with any error text yields the space-not-enough string.
     */
    protected String getStatusMessage(TaskResult result) {
        String message = null;
        if (result != null && result.value != null && (result.value instanceof TaskResult.ErrorInfo)) {
            message = ((TaskResult.ErrorInfo) result.value).message;
        }

        if (result.status == 13) {
            message = getContext().getString(R.string.operation_txt_not_found);
        } else if (result.status == 14) {
            message = getContext().getString(R.string.operation_txt_spcace_not_enough);
        } else if (result.status == 12) {
            message = getContext().getString(R.string.operation_txt_remote_size_not_match);
        }
        return message;
    }

    /**
     * Reads op.stats without a null check, so a task cancelled here must have stats. The dialog is
     * dismissed before complete(), and the completion toast is then posted.
     */
    protected void cancelOperation(Task op) {
        if (op.stats.cancellable) {
            dismiss();
            op.complete();
            String msg = getCompleteMessage();
            if (!StringUtils.isEmpty(msg)) {
                showMessageAsync(msg);
            }
        }
    }

    /**
     * Callers pass null when a retry restarts the task.
     */
    public void setMessage(String info) {
        contentView.setInfo(info);
    }

    /**
     * Passes the flag to the view's readable-sizes setting; returns this for chaining.
     */
    public OperationProgressDialog setIndeterminate(boolean indeterminate) {
        contentView.setReadableSizes(indeterminate);
        return this;
    }

    /**
     * The toast text after a user cancel: the task description plus the completion text.
     */
    protected String getCompleteMessage() {
        return operation.getDescription() + " "
                + getString(R.string.operation_complete);
    }

    /**
     * Hook run on status 4 after the dismissal is scheduled.
     */
    protected void onOperationDone(Task t) {
    }

    /**
     * Only removes the map entry; the listeners stay attached.
     */
    public void unregister() {
        dialogsById.remove(operation.getId());
    }

    /**
     * Hook run on status 5 for a result status other than 1 or 15.
     */
    protected void onOperationCancelled(Task t) {}

    /**
     * The only place that displays the dialog. It resets dismissed and records the time
     * scheduleDismiss measures from.
     */
    protected void startShow() {
        super.show();
        dismissed = false;
        startTime = System.currentTimeMillis();
    }

    /**
     * Marks the dialog dismissed first so posted runnables see it. It may finish the activity and
     * always drops the map entry.
     */
    @Override
    public void dismiss() {
        dismissed = true;

        if (StringUtils.shouldFinish(activity)) {
            activity.finish();
        }

        if (operation != null) {
            dialogsById.remove(operation.getId());
        }

        // A Dialog that is not showing does not fire its dismiss listener, so it is called by hand
        // here. Exceptions from super.dismiss() are ignored on this path.
        if (!isShowing()) {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }

            try {
                super.dismiss();
            } catch (Exception e) {

            }
            return;
        }

        // A showing dialog detaches its listeners and, for tasks other than FileTask, clears the
        // decision listener before closing.
        if (operation != null) {
            operation.removeListener(contentView.taskListener);
            operation.removeStatusListener(listener);

            if (!(operation instanceof FileTask)) {
                operation.setDecisionListener(null);
            }
        }

        super.dismiss();
    }

    /**
     * Displays at once, skipping the status checks in show().
     */
    public void showDialog() {
        startShow();
    }

    /**
     * Keeps a copy so the code can call the listener for dialogs that were never displayed.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    /**
     * Delayed mode checks once after 1500 ms: status 2 shows the dialog. Status 3 keeps re-posting
     * the same runnable every 400 ms while the task is deciding, then shows it. Anything else, or
     * autoClose off, reports a dismissal. A task that completes within 1.5 s is therefore never
     * displayed.
     */
    @Override
    public void show() {
        if (delayedShow) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (operation.getStatus() == 2 && autoClose) {
                        startShow();

                    } else if (operation.getStatus() == 3 && autoClose) {
                        if (operation.deciding) {
                            handler.postDelayed(this, 400);

                        } else {
                            startShow();
                        }
                    } else {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(OperationProgressDialog.this);
                        }
                    }
                }
            }, 1500);
        } else {
            // Immediate mode always shows interactive dialogs. Otherwise it follows the same
            // rules, and also re-checks every 400 ms while the status is 1.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (interactive) {
                        startShow();
                    } else if (operation.getStatus() == 2 && autoClose) {
                        startShow();
                    } else if (operation.getStatus() == 3 && autoClose) {
                        if (operation.deciding) {
                            handler.postDelayed(this, 400);
                        } else {
                            startShow();
                        }
                    } else if (operation.getStatus() == 1) {
                        handler.postDelayed(this, 400);
                    } else {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(OperationProgressDialog.this);
                        }
                    }
                }
            });
        }
    }
}
