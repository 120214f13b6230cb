/*
 * Builds a property dialog for one file system entry, optionally with a delete button, and shows
 * it either at once or after resolving a path on a background thread. The constructors either
 * create a FileInfoPanel right away or, for paths that are neither local nor handled by a
 * registered file system, keep only the path. show() calls showProperties() when a panel exists;
 * otherwise it runs a cancellable lookup behind a progress dialog, and that lookup ends by
 * creating the panel and calling showProperties(). The button, confirm-only, details and
 * size-scanner setters only store values, so they must be called before show(). showProperties()
 * picks the button set, refreshes the explorer's current page on dismiss when the panel reports a
 * change, and then releases the panel.
 */
package com.pelvorix.android.ui.dialog;

import android.widget.Toast;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.CancellableThread;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import app.filetask.FileDeleter;
import app.filetask.FileSystemRegistry;
import app.filetask.OperationListener;
import app.filetask.RecursiveSizeScanner;
import app.filetask.Task;

import java.util.LinkedList;
import java.util.List;

public class FileActionDialog {
    /**
     * Shared builder for the property dialog, created in each constructor with the properties
     * title. showProperties() adds the view, buttons and dismiss listener to it before create().
     */
    BaseDialog.Builder builder;
    private Activity activity;
    /**
     * Null until a file entry is known; show() uses its presence to skip the background lookup.
     */
    private FileInfoPanel infoPanel = null;
    /**
     * Set only when the third constructor defers resolution. show() does nothing if both this and
     * the panel are unset, which happens when a local or registered path resolves to null.
     */
    private String path = null;
    private boolean systemAlert = false;
    private RecursiveSizeScanner sizeScanner = null;
    private boolean confirmOnly = false;
    private boolean customButtons = false;
    /**
     * Button ids default to 0, which showProperties() treats as meaning no button.
     */
    private int primaryButtonId;
    private int secondaryButtonId;
    private DialogInterface.OnClickListener primaryListener;
    private DialogInterface.OnClickListener secondaryListener;
    private boolean showDetails;

    public FileActionDialog(Activity activity, FsEntry fsEntry) {
        this.showDetails = true;
        this.infoPanel = new FileInfoPanel(activity, fsEntry);
        this.activity = activity;
        this.builder = new BaseDialog.Builder(this.activity).setTitle(R.string.contextmenu_Property);
        this.showDetails = true;
    }

    /**
     * When systemAlert is true, both the panel and the builder use the application context rather
     * than the activity, and systemAlert makes the window a system alert so it can appear without
     * the activity.
     */
    public FileActionDialog(Activity activity, FsEntry fsEntry, boolean systemAlert) {
        this.showDetails = true;
        this.infoPanel = new FileInfoPanel(systemAlert ? FexApplication.getInstance() : activity, fsEntry, systemAlert);
        this.activity = activity;
        this.systemAlert = systemAlert;
        this.builder = new BaseDialog.Builder(systemAlert ? FexApplication.getInstance() : this.activity).setTitle(R.string.contextmenu_Property);
        this.showDetails = true;
    }

    public FileActionDialog(Activity activity, String path, boolean systemAlert) {
        this.showDetails = true;
        this.activity = activity;
        this.builder = new BaseDialog.Builder(this.activity).setTitle(R.string.contextmenu_Property);
        // Local paths and paths a registered file system handles are resolved synchronously here.
        // On failure a toast is shown and the object is left with neither a panel nor a path.
        if (FileUtils.isLocalPath(path) || FileSystemRegistry.getInstance().getFileSystem(path) != null) {
            FsEntry entry = FileObjectFactory.getInstance().getFileObject(path);
            if (entry == null) {
                ToastHelper.showMessageIdIn(activity, R.string.message_cannot_get_file_info, Toast.LENGTH_LONG);
                return;
            } else {
                this.infoPanel = new FileInfoPanel(activity, entry, systemAlert);
                return;
            }
        }
        // other paths are resolved in the background when the dialog is shown
        this.path = path;
    }

    /**
     * Stores the primary id and listener, which showProperties() attaches as the cancel button,
     * but only when custom buttons are on and the delete option does not apply.
     */
    public void setCancelButton(int buttonId, DialogInterface.OnClickListener onClickListener) {
        this.primaryButtonId = buttonId;
        this.primaryListener = onClickListener;
    }

    public void setSizeScanner(RecursiveSizeScanner recursiveSizeScanner) {
        this.sizeScanner = recursiveSizeScanner;
    }

    public void show() {
        if (this.infoPanel != null) {
            showProperties();
        } else if (!StringUtils.isEmpty(this.path)) {
            // Progress view for the deferred lookup; the same view is hidden once an entry
            // arrives.
            final View inflate = InflaterProvider.from(this.activity).inflate(R.layout.dl_listview, null);
            ((TextView) inflate.findViewById(R.id.textMessage)).setText(R.string.setting_pref_getting_file_object);
            final BaseDialog.Builder progressBuilder = new BaseDialog.Builder(this.activity).setTitle(R.string.contextmenu_Property);
            progressBuilder.setView(inflate);
            // A one-element array lets the cancel listener, created before the thread, reach the
            // thread. It is filled before start() and before the progress dialog appears, so the
            // listener never finds it empty.
            final CancellableThread[] lookup = new CancellableThread[1];
            progressBuilder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only sets a flag. The blocking lookup still finishes, and the
                    // cancelled branch below then just closes the progress dialog.
                    if (lookup[0].isAlive()) {
                        lookup[0].cancel();
                    }
                    dialog.dismiss();
                }
            });
            final BaseDialog progressDialog = progressBuilder.create();
            final CancellableThread cancellableThread = new CancellableThread("Getting FileObject") {
                @Override
                public void run() {
                    // Background priority so the lookup does not compete with the UI thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    final FsEntry entry = FileObjectFactory.getInstance().getFileObject(FileActionDialog.this.path);
                    // Results go back through runOnUiThread because dialogs and toasts must be
                    // touched on the UI thread.
                    if (isCancelled()) {
                        FileActionDialog.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        FileActionDialog.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null entry closes the progress dialog and reports the failure
                                // with a toast.
                                if (entry == null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    ToastHelper.showMessageIdIn(FileActionDialog.this.activity, R.string.message_cannot_get_file_info, Toast.LENGTH_LONG);
                                } else if (!progressDialog.isShowing()) {
                                } else {
                                    // Hides the progress view. The properties
                                    // themselves open in the dialog that showProperties builds.
                                    inflate.setVisibility(View.GONE);
                                    progressDialog.dismiss();
                                    FileActionDialog.this.infoPanel = new FileInfoPanel(FileActionDialog.this.activity, entry);
                                    FileActionDialog.this.showProperties();
                                }
                            }
                        });
                    }
                }
            };
            lookup[0] = cancellableThread;
            cancellableThread.start();
            if (this.systemAlert) {
                // A dialog built on the application context needs a window type like this to be
                // shown.
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            progressDialog.show();
        }
    }

    public void setConfirmOnly(boolean confirmOnly) {
        this.confirmOnly = confirmOnly;
    }

    public void showProperties() {
        // The scanner is handed to the panel only here, so a setSizeScanner() call after this
        // point does not reach the panel.
        this.infoPanel.setSizeScanner(this.sizeScanner);
        final View view = this.infoPanel.getContentView();
        if (!this.showDetails) {
            view.findViewById(R.id.details_button).setVisibility(View.GONE);
        }
        boolean deletable = false;
        // Only local paths are checked for deletability; other entries never get the delete
        // button.
        if (FileUtils.isLocalPath(this.infoPanel.file.getPath())) {
            deletable = FileUtils.isDeletable(this.infoPanel.file.getPath());
        }
        this.builder.setView(view);
        // Button choice is ordered. A deletable file without confirm-only mode gets Cancel and
        // Delete, even when custom buttons are set; otherwise the custom buttons apply; otherwise
        // a single neutral Cancel is shown.
        if (deletable && !this.confirmOnly) {
            this.builder.setCancelButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            this.builder.setConfirmButton(R.string.wl_delete_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Deletion goes through the explorer instance; when there is no explorer, the
                    // click only closes the dialog.
                    final FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                    if (explorer != null) {
                        List files = new LinkedList();
                        files.add(FileActionDialog.this.infoPanel.file);
                        FileDeleter.delete(explorer, files, new OperationListener() {
                            @Override
                            public void onStatusChanged(Task task, int operationCode, int state) {
                                // For states 4 and 5 the refresh is posted to the explorer's UI
                                // handler rather than run inside the listener.
                                if (state == 4 || state == 5) {
                                    explorer.postToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            explorer.refreshAfterDelete();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } else if (this.customButtons) {
            if (this.secondaryButtonId != 0) {
                this.builder.setConfirmButton(this.secondaryButtonId, this.secondaryListener);
            }
            if (this.primaryButtonId != 0) {
                this.builder.setCancelButton(this.primaryButtonId, this.primaryListener);
            }
        } else {
            this.builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        this.builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDevicePage page;
                // After the dialog closes, edits made in the panel trigger a refresh of the
                // explorer's current page, and the panel is released in every case.
                if (FileActionDialog.this.infoPanel.isModified()) {
                    FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                    if (explorer != null && (page = explorer.getCurrentPage()) != null) {
                        page.refresh(true);
                    }
                }
                FileActionDialog.this.infoPanel.release();
            }
        });
        BaseDialog dialog = this.builder.create();
        // The panel receives its dialog before the dialog is shown.
        this.infoPanel.dialog = dialog;
        if (this.systemAlert) {
            // The system alert window type lets a dialog built on the application context appear,
            // and it has to be set before show().
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    public void setCustomButtons(boolean customButtons) {
        this.customButtons = customButtons;
    }

    public void setConfirmButton(int buttonId, DialogInterface.OnClickListener onClickListener) {
        this.secondaryButtonId = buttonId;
        this.secondaryListener = onClickListener;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }
}
