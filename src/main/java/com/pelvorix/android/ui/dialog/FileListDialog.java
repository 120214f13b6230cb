/*
 * Wraps a FileListDialogContent in a BaseDialog and picks the buttons from the path. For most
 * paths there is a single cancel button. For task paths there is cancel plus a clear-task action,
 * which passes the content's file list to TaskCleaner and refreshes the explorer on certain status
 * changes. The created dialog is stored back into the content object, and the content is told when
 * the dialog is shown and when it is dismissed.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;

import app.filetask.OperationListener;
import app.filetask.Task;
import app.filetask.TaskCleaner;

import java.util.List;

public class FileListDialog {

	/**
	 * This owns the view, file list and path, and also receives the dialog reference once
	 * showDialog creates it.
	 */
	private FileListDialogContent dialogHelper = null;

	public FileListDialog(Activity context, List<FsEntry> fileList, String path) {
		dialogHelper = new FileListDialogContent(context, fileList, path);
	}

	public void showDialog() {
		View view = dialogHelper.getContentView();

		BaseDialog.Builder builder = new BaseDialog.Builder(view.getContext())
				.setTitle(R.string.operation_file);
		builder.setContentView(view);

		// Only task paths get the clear-task button; every other path is limited to cancelling.
		if (!FileUtils.isTaskPath(dialogHelper.path)) {

			builder.setSingleButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {

			builder.setNegativeButton(R.string.action_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton(R.string.action_cleartask,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog closes before the cleanup starts, so the dismiss callback
							// fires before any task status arrives.
							dialog.dismiss();

							// When no explorer instance exists, nothing is cleared and the click
							// only closes the dialog.
							final FileExplorerActivity explorer = FileExplorerActivity
									.getInstance();
							if (explorer != null) {
								TaskCleaner.clearTasks(explorer,
										dialogHelper.fileList,
										new OperationListener() {

											@Override
											public void onStatusChanged(Task task,
													int operationCode,
													int status) {

												// Only status 4 or 5 triggers a refresh; every other
												// status change is ignored. The refresh goes through
												// runOnUi instead of being called directly inside
												// the listener.
												if (status == 4
														|| status == 5) {
													explorer.runOnUi(new Runnable() {

														@Override
														public void run() {
															explorer.refresh();
														}
													});
												}
											}
										});
							}
						}
					});
		}

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// This runs however the dialog closes, including both button handlers, since each
				// of them calls dismiss.
				dialogHelper.onDialogDismissed();
			}
		});

		BaseDialog dialog = builder
				.create();

		// The reference is assigned before show, so the content can already reach the dialog when
		// onDialogShown runs.
		dialogHelper.dialog = dialog;
		dialog.show();

		dialogHelper.onDialogShown();
	}

}
