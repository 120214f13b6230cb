/*
 * Shows the icon, name, host and port, size and display name of one AdbFile in a three-button
 * dialog: calculate size, launch and cancel. Calculate size builds a FileInfoTask, attaches the
 * running FileExplorerActivity as listener and progress host, shows a TaskProgressDialog and then
 * starts the task. Launch passes the file's display name to IntentLauncher. Every button dismisses
 * the dialog first.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.filetask.FileInfoTask;
import app.filetask.FileThumbnailLoader;
import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.IntentLauncher;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.impl.adb.AdbFile;
import com.pelvorix.fs.util.SizeFormatter;

public class AdbFileInfoDialog {

    private Activity activity;

    protected AdbFile adbFile;
    BaseDialog.Builder builder;

    public AdbFileInfoDialog(Activity activity, AdbFile f) {
        this.activity = activity;
        // adbFile must be assigned before FileInfoView is built, because the inner view's
        // constructor reads it.
        this.adbFile = f;
        infoView = new FileInfoView(activity);
        View view = infoView.getRootView();

        builder = new BaseDialog.Builder(view.getContext()).setTitle(R.string.app_info_title);
        builder.setContentView(view);
        builder.setLeftButton(R.string.action_calculate_size, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With no explorer instance the size calculation is dropped silently, since the
                // progress dialog and the listener both need that activity.
                FileExplorerActivity fileExplorer = FileExplorerActivity.getInstance();
                if (null == fileExplorer) {
                    return;
                }
                // The description, listener and progress dialog are all set up before start, so
                // the task runs with them already attached.
                FileInfoTask task = new FileInfoTask(adbFile);
                task.setDescription(String.format(activity.getString(R.string.calculating_size_of),
                        FileUtils.getDisplayPath(adbFile.getPath())));
                task.addListener(new ActivityListener(fileExplorer));
                TaskProgressDialog fileSizeDialog = new TaskProgressDialog(
                        fileExplorer, fileExplorer.getString(R.string.action_calculate_size), task);
                fileSizeDialog.show();
                task.start();
            }
        });

        builder.setMiddleButton(R.string.action_launch, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A null file shows a short "not found" toast instead of launching.
                if (null == adbFile) {
                    ToastHelper.showMessageIdIn(activity, R.string.file_not_found, Toast.LENGTH_SHORT);
                } else {
                    // If no activity can handle the launch, the exception is swallowed; the dialog
                    // has already been dismissed.
                    try {

                        IntentLauncher.launch(activity, adbFile.getDisplayName(), "pname");

                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
        builder.setRightButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        builder.show();
    }

    /**
     * Its null initializer runs before the constructor body, so the assignment made in the
     * constructor is the one kept.
     */
    private FileInfoView infoView = null;

    class FileInfoView extends InflatedView {

        public FileInfoView(Activity activity) {
            super(activity);
            ImageView icon = (ImageView) findView(R.id.icon);
            TextView nameView = (TextView) findView(R.id.name);
            TextView serverView = (TextView) findView(R.id.host);
            TextView sizeView = (TextView) findView(R.id.size);
            TextView locationTextView = (TextView) findView(R.id.location);
            // The icon is loaded from the file's path through FileThumbnailLoader.
            FileThumbnailLoader.loadIcon(adbFile.getPath(), icon, adbFile);
            nameView.setText(adbFile.getName());
            // The host line is the host of the file's path followed by the port in parentheses.
            serverView.setText(FileUtils.getHost(adbFile.getPath()) + "("
                    + adbFile.getPort() + ")");
            // The raw size from adbFile is turned into readable text by SizeFormatter.
            sizeView.setText(SizeFormatter.formatSize(adbFile.getSize()));
            locationTextView.setText(adbFile.getDisplayName());
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.app_info_view;
        }
    }
}
