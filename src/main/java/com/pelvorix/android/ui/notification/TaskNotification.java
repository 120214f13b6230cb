/*
 * Shows and updates one Android progress notification for a background file task, and turns it
 * into a completion or failure notification when the task ends. The constructor picks an icon and
 * title from the task's runtime type, sets a tap target, registers this object as both the task's
 * progress and status listener, and shows the notification. onTaskUpdate turns progress reports
 * into the notification's maximum, progress and text. onStatusChanged builds the final
 * notification on the UI thread, guarded by the instance lock and a null check on dialog, which
 * dismiss() clears. Failed file operations are kept in a static map so ShowDialogActivity can look
 * them up by id through getTask until the notification is swiped away.
 */
package com.pelvorix.android.ui.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.utils.RemoteSynchronizer;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;
import com.pelvorix.android.pop.R;

import app.filetask.CopyOperation;
import app.filetask.CopyTask;
import app.filetask.DecryptTask;
import app.filetask.DeleteOperation;
import app.filetask.ExtractOperation;
import app.filetask.FileOperation;
import app.filetask.FileOperationTask;
import app.filetask.FileTask;
import app.filetask.OperationListener;
import app.filetask.PasteOperation;
import app.filetask.RenameOperation;
import app.filetask.ScanOperation;
import app.filetask.RecursiveSizeScanner;
import app.filetask.Task;
import app.filetask.TaskListener;

import java.util.HashMap;
import java.util.Map;

public class TaskNotification implements TaskListener, OperationListener {
	/**
	 * Used for strings, the UI thread and the fallback tap intent; it is held for this object's
	 * lifetime.
	 */
	private Activity activity;
	/**
	 * Set to null by dismiss(); every callback checks for null under the instance lock and stops
	 * if it finds it.
	 */
	private ProgressNotification dialog;
	/**
	 * Divisor shared by updateProgress and updateMax so that progress and maximum stay in the same
	 * units.
	 */
	private int scale = 1;
	/**
	 * Guards the lazy, one-time creation and registration of removeTaskReceiver across all
	 * instances.
	 */
	private static Object receiverLock = new Object();
	/**
	 * Created and registered at most once, on the application context rather than on an activity.
	 */
	private static BroadcastReceiver removeTaskReceiver;
	/**
	 * Shared by all instances and locked on itself where this class writes to it. Entries are
	 * added only for finished FileOperation tasks, keyed by getId(). They are removed by the
	 * "remove_task_action" broadcast or by removeTask().
	 */
	private static Map<Long, FileOperation> tasks = new HashMap<Long, FileOperation>();
	
	/**
	 * The instanceof branches are tested in order, so a task matching more than one type gets the
	 * first matching icon and title. A task matching none keeps the notification's default icon
	 * and title but still shows the "preparing" text.
	 */
	public TaskNotification(final Activity activity, CharSequence title, Task task) {
		this.activity = activity;
		dialog = new ProgressNotification(activity);
		
		if (task instanceof FileOperationTask) {
			dialog.setIcon(R.drawable.notify_icon_delete_files);
			dialog.setTitle(activity.getText(R.string.notify_deleting_files));
		} else if (task instanceof CopyOperation){
			dialog.setIcon(R.drawable.notify_icon_copy);
			dialog.setTitle(activity.getText(R.string.notify_copying));	
		} else if (task instanceof PasteOperation){
			dialog.setIcon(R.drawable.notify_icon_paste);
			dialog.setTitle(activity.getText(R.string.notify_pasting));		
		} else if (task instanceof FileOperation){
			dialog.setIcon(R.drawable.notify_icon_move);
			dialog.setTitle(activity.getText(R.string.notify_moving));
		} else if (task instanceof ScanOperation) {
			dialog.setIcon(R.drawable.notify_icon_scan);
			dialog.setTitle(activity.getText(R.string.notify_scanning));
		} else if (task instanceof RecursiveSizeScanner) {
			dialog.setIcon(R.drawable.notify_icon_size);
			dialog.setTitle(activity.getText(R.string.notify_calculating_size));
		} else if (task instanceof FileTask){
			dialog.setIcon(R.drawable.notify_icon_download);
			dialog.setTitle(activity.getText(R.string.notify_downloading));
		} else if (task instanceof DeleteOperation) {
			dialog.setIcon(R.drawable.notify_icon_delete);
			dialog.setTitle(activity.getText(R.string.notify_deleting));	
		} else if (task instanceof RenameOperation) {
			dialog.setIcon(R.drawable.notify_icon_rename);
			dialog.setTitle(activity.getText(R.string.notify_renaming));	
		} else if (task instanceof RemoteSynchronizer.SyncTask) {
			dialog.setIcon(R.drawable.notify_icon_sync);
			dialog.setTitle(activity.getText(R.string.notify_synchronizing));	
		} else if (task instanceof ExtractOperation) {
			dialog.setIcon(R.drawable.notify_icon_extract);
			dialog.setTitle(activity.getText(R.string.notify_extracting));
		} else if (task instanceof DecryptTask) {
			dialog.setIcon(R.drawable.notify_icon_decrypt);
			dialog.setTitle(activity.getText(R.string.notify_decrypting));
		} else if (task instanceof CopyTask) {
			dialog.setIcon(R.drawable.notify_icon_move);
			dialog.setTitle(activity.getText(R.string.notify_copying_task));
		}
		dialog.setText(activity.getText(R.string.notify_preparing));
		dialog.setOngoing(true);

		// These tasks open ShowDialogActivity when the notification is tapped; others reopen the current activity
		if (task instanceof FileOperation 
				|| task instanceof ScanOperation  
				|| task instanceof RecursiveSizeScanner || task instanceof FileTask 
				|| task instanceof DeleteOperation 
				|| task instanceof FileOperationTask 
				|| task instanceof RenameOperation 
				|| task instanceof RemoteSynchronizer.SyncTask 
				|| task instanceof ExtractOperation 
				|| task instanceof DecryptTask
				|| task instanceof CopyTask){
			// The tap intent carries the task id, the caller's title and this notification's id,
			// so the opened activity can find the task and the notification.
			Intent intent = new Intent();
			intent.setClassName(activity.getPackageName(), ShowDialogActivity.class.getName());
			intent.putExtra("task_id", task.getId());
			intent.putExtra("task_title", title);
			intent.putExtra("notification_id", dialog.getId());
			dialog.setContentIntent(intent, true);
		} else {
			// For other task types, tapping reopens the activity that created this notification,
			// using the intent it was started with.
			dialog.setContentIntent(activity.getIntent(), true);
		}
		
		// Both listeners must be attached before show(), so the first progress or status callback
		// finds dialog already set.
		task.addListener(this);
		task.addStatusListener(this);
		
		// Stores the notification's id in the task's errorCode field, which lets code holding only
		// the task find this notification.
		task.errorCode = dialog.getId();
		dialog.show();
	}
	
	/**
	 * Reads the static map of failed file operations; HashMap.get returns null when no entry has
	 * this id.
	 */
	public static Task getTask(long taskID) {
		return tasks.get(taskID);
	}
	
	/**
	 * Returns the removed task, or null if the id was absent. The broadcast receiver removes
	 * entries the same way when a notification is dismissed.
	 */
	public static Task removeTask(long taskID) {
		return tasks.remove(taskID);
	}
	
	/**
	 * This sets the notification maximum, not the progress. A value above Integer.MAX_VALUE sets
	 * scale to 100, so it is divided: 5,000,000,000 becomes 50,000,000. A smaller one sets it back to 1.
	 */
	private void updateProgress(long value) {
		if (value > Integer.MAX_VALUE) {
			scale = 100;
		} else {
			scale = 1;
		}
		dialog.setMax((int)(value / scale));
	}
	
	/**
	 * Despite its name this sets the current progress, divided by the scale that the last
	 * updateProgress call chose. Example: with scale 100, a value of 2,500,000,000 becomes
	 * 25,000,000.
	 */
	private void updateMax(long value) {
		dialog.setProgress((int) (value / scale));
	}
	
	private void resetProgress() {
	}
	
	/**
	 * Returns an empty string when the task has no info. Otherwise it formats info.startedAt with
	 * SizeFormatter, puts it in the notify_count_time string, and puts that and info.done into
	 * notify_count_info.
	 */
	public String buildCountInfo(FileOperation task) {

		TaskInfo info = task.getTaskInfo();
		if (info == null) {
			return "";
		} else {
			String diff = SizeFormatter.formatSize(info.startedAt);
			String timeformat = FexApplication.getInstance().getString(R.string.notify_count_time, new Object[] { diff });
			return FexApplication.getInstance().getString(R.string.notify_count_info, new Object[] { info.done, timeformat });
		}
	}
	
	/**
	 * Safe to call more than once. Any UI-thread runnable already queued by onStatusChanged sees
	 * the null and does nothing.
	 */
	public void dismiss() {
		synchronized (this) {
			if (dialog != null) {
				dialog.cancel();
			}
			dialog = null;
		}
	}
	
	protected void onTaskShown(Task task) {
		
	}
	
	@Override
	public void onStatusChanged(final Task task, int oldstatus, int status) {
		synchronized (this) {
			if (dialog == null) {
				return;
			}
			// Status 4 leads to the completion notification and status 5 to the failure one; any
			// other status changes nothing here.
			if (status == 4) {
				// The notification is rebuilt on the UI thread. The runnable takes the lock again
				// and checks dialog again, because dismiss() may run between posting and running.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (TaskNotification.this) {
							if (dialog == null) {
								return;
							}
							
							dialog.setOngoing(false);
							// A paste that completes gets no completion notice; its notification
							// is simply removed.
							if (task instanceof PasteOperation) {
								dialog.cancel();
							}else if (task instanceof FileTask || 
									((task instanceof FileOperation
									 || task instanceof FileOperationTask
									 || task instanceof ScanOperation
									 || task instanceof RenameOperation
									 || task instanceof ExtractOperation
							|| task instanceof DecryptTask)
							 && !AppSettings.getInstance().isPromptDisabled())) {
								// Path handed to ShowDialogActivity as the intent's data. It
								// starts as the default path and each branch below narrows it to
								// the affected file or folder.
								String SAFSuggestionPath = FileUtils.getDefaultPath();
								String SAFPathIsDir = "true";
								String dialogTitle = "";
								String dialogMessage = "";
								if (task instanceof FileOperation) {
									// When one file was moved or copied, the suggestion is that
									// file at its new place. For example, target "/sdcard/Docs"
									// and source "a.txt" give "/sdcard/Docs/a.txt", marked as a
									// file.
									if (((FileOperation) task).getSources().size() == 1 && ((FsEntry)((FileOperation) task).getSources().get(0)).getType().isFile()) {
										SAFSuggestionPath = ((FileOperation) task).target.getPath();
										if (!SAFSuggestionPath.endsWith("/")) {
											SAFSuggestionPath += "/";
										}
										SAFSuggestionPath += ((FsEntry)((FileOperation) task).getSources().get(0)).getName();
										SAFPathIsDir = "false";
									}else{
										SAFSuggestionPath = ((FileOperation) task).target.getPath();
									}
								}
								
								if (task instanceof CopyOperation) {
									dialogTitle = activity.getString(R.string.notify_copy);
									dialogMessage = activity.getString(R.string.notify_copied_to, new Object[] { FileUtils.getDisplayPath(SAFSuggestionPath)});
									dialog.setTitle(activity.getText(R.string.notify_copy_done));
									dialog.setText(dialogMessage);
								} else if (task instanceof FileOperation) {
									dialogTitle = activity.getString(R.string.notify_move);
									dialogMessage = activity.getString(R.string.notify_moved_to, new Object[] { FileUtils.getDisplayPath(SAFSuggestionPath)});
									dialog.setTitle(activity.getText(R.string.notify_move_done));
									dialog.setText(dialogMessage);
								} else if (task instanceof FileOperationTask) {
									dialogTitle = activity.getString(R.string.notify_delete);
									String deleteFileName = "";
									// Reads getFiles().get(0), so the file list must not be empty
									// here. One plain file shows its bare name; anything else
									// shows the first name followed by "…".
									if (((FileOperationTask) task).getFiles().size() == 1 && ((FsEntry) (((FileOperationTask)task).getFiles().get(0))).getType().isFile()) {
										deleteFileName = ((FsEntry) (((FileOperationTask)task).getFiles().get(0))).getName();
									}else{
										deleteFileName = ((FsEntry) (((FileOperationTask)task).getFiles().get(0))).getName() + "…";
									}
									SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((FileOperationTask)task).getFiles().get(0))).getPath());
									dialogMessage = activity.getString(R.string.notify_deleted, new Object[] { deleteFileName });
									dialog.setTitle(activity.getText(R.string.notify_delete_done));
									dialog.setText(dialogMessage);
								} else if (task instanceof RenameOperation) {
									dialogTitle = activity.getString(R.string.notify_rename);
									SAFSuggestionPath = ((RenameOperation) task).getDestination();
									String deleteFileName = ((FsEntry) (((RenameOperation)task).getItems().get(0))).getName() + "…";
									dialogMessage = activity.getString(R.string.notify_renamed, new Object[] { deleteFileName });
									dialog.setTitle(activity.getText(R.string.notify_rename_done));
									dialog.setText(dialogMessage);
								} else if (task instanceof ScanOperation) {
									dialogTitle = activity.getString(R.string.notify_scan);
									// A single scanned file points at itself. Otherwise the parent
									// folder of the first entry is suggested and the path stays
									// marked as a directory.
									if (((ScanOperation) task).getEntries().size() == 1 && ((FsEntry) (((ScanOperation)task).getEntries().get(0))).getType().isFile()) {
										SAFSuggestionPath = ((FsEntry) (((ScanOperation)task).getEntries().get(0))).getPath();
										SAFPathIsDir = "false";
									}else{
										SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((ScanOperation)task).getEntries().get(0))).getPath());
									}
									dialogMessage = activity.getString(R.string.notify_scanned, new Object[] { FileUtils.getDisplayPath(SAFSuggestionPath)});
									dialog.setTitle(activity.getText(R.string.notify_scan_done));
									dialog.setText(dialogMessage);
								} else if (task instanceof FileTask) {
									dialogTitle = activity.getString(R.string.notify_download);
									String seavePath = ((FileTask) task).getSavePath();
									// An empty argument fills the notify_download_complete
									// placeholder so that the string can start the message, which
									// then adds the saved-to text and the display path.
									String tipString = activity.getString(R.string.notify_download_complete, new Object[] {""});
									dialogMessage = tipString + "!\n" + activity.getString(R.string.notify_saved_to) + FileUtils.getDisplayPath(seavePath);
									dialog.setTitle(activity.getText(R.string.notify_download_done));
									dialog.setText(dialogMessage);
									SAFSuggestionPath = seavePath;
									try {
										if (FileUtils.isFilePath(seavePath)) {
											SAFPathIsDir = "false";
										}
									} catch (Exception e) {
										// the path is then treated as a directory
									}
								} else if (task instanceof ExtractOperation) {
									dialogTitle = activity.getString(R.string.notify_extract);
									// Extraction points at the folder holding the first source
									// archive. The message is just the action label plus the
									// finished suffix.
									SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((ExtractOperation)task).getSourceFiles().get(0))).getPath());
									String extractFileName = ((FsEntry) (((ExtractOperation)task).getSourceFiles().get(0))).getName() + "…";
									String outputPathMsg = activity.getString(R.string.notify_extract);
									dialogMessage = outputPathMsg + activity.getString(R.string.notify_finished_suffix);
									dialog.setTitle(activity.getString(R.string.notify_extract) + activity.getString(R.string.notify_finished_suffix));
									dialog.setText(dialogMessage);
								} else if (task instanceof DecryptTask) {
									dialogTitle = activity.getString(R.string.notify_decrypt);
									// Decryption uses the folder of the first selected file, with
									// the same label-plus-suffix message as extraction.
									SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((DecryptTask)task).getSelectedFiles().get(0))).getPath());
									String extractFileName = ((FsEntry) (((DecryptTask)task).getSelectedFiles().get(0))).getName() + "…";
									String outputPathMsg = activity.getString(R.string.notify_decrypt);
									dialogMessage = outputPathMsg + activity.getString(R.string.notify_finished_suffix);
									dialog.setTitle(activity.getString(R.string.notify_decrypt) + activity.getString(R.string.notify_finished_suffix));
									dialog.setText(dialogMessage);
								}
								dialog.setIcon(R.drawable.notify_icon_done);
								dialog.update();
								// Tapping the finished notification opens ShowDialogActivity with
								// the chosen path, title and message. The string flag SAFPathIsDir
								// is turned into a boolean extra here.
								Intent authdialogIntent = new Intent(activity, ShowDialogActivity.class);
								authdialogIntent.setData(Uri.parse(SAFSuggestionPath));
								authdialogIntent.putExtra("title", dialogTitle);
								authdialogIntent.putExtra("message", dialogMessage);
								authdialogIntent.putExtra("openfileOrFolder", true);
								authdialogIntent.putExtra("pathIsDir", SAFPathIsDir.equals("true") ? true:false);
								// Auto-cancel makes the notification go away once the user taps
								// it.
								dialog.setAutoCancel(true);
								dialog.setContentIntent(authdialogIntent, true);
							}else{
							    dialog.cancel();
							}
						}

					}
				});
				// Runs right after posting the runnable, so subclasses are told before the UI
				// thread has necessarily updated the notification.
				onTaskShown(task);
			} else if (status == 5) {
				// Called outside the UI thread, while the instance lock is held.
				dialog.setOngoing(false);
				// A result status of 1 removes the notification at once. This early return also
				// skips onTaskDone.
				if (task.getResult().status == 1) {
					dialog.cancel();
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (TaskNotification.this) {
							if (dialog == null) {
								return;
							}
							
							// Unlike the completion branch, a failed PasteOperation also gets a
							// notice while prompts are enabled.
							if ((task instanceof FileTask) || 
									((task instanceof FileOperation
									|| task instanceof FileOperationTask
									|| task instanceof ScanOperation
									|| task instanceof RenameOperation
									|| task instanceof PasteOperation
									|| task instanceof ExtractOperation
									|| task instanceof DecryptTask)
									&& !AppSettings.getInstance().isPromptDisabled())) {
								String SAFSuggestionPath = FileUtils.getDefaultPath();
								String dialogTitle = "";
								String dialogMessage = "";
								if (task instanceof FileOperation) {
									// Same single-file rule as on completion, used here only for
									// the display path in the failure message.
									if (((FileOperation) task).getSources().size() == 1 && ((FsEntry)((FileOperation) task).getSources().get(0)).getType().isFile()) {
										SAFSuggestionPath = ((FileOperation) task).target.getPath();
										if (!SAFSuggestionPath.endsWith("/")) {
											SAFSuggestionPath += "/";
										}
										SAFSuggestionPath += ((FsEntry)((FileOperation) task).getSources().get(0)).getName();
									} else {
										SAFSuggestionPath = ((FileOperation) task).target.getPath();
									}
								}
								
								// These result statuses give a specific reason; when one is set it
								// replaces the per-type message text below, but not the title.
								String errorText = null;
								if (task.getResult().status == 13) {
									errorText = activity.getString(R.string.notify_not_found);
								} else if (task.getResult().status == 14) {
									errorText = activity.getString(R.string.notify_no_space);
								} else if (task.getResult().status == 12) {
									errorText = activity.getString(R.string.notify_size_mismatch);
								} else if (task.getResult().status == 16) {
									errorText = activity.getString(R.string.notify_stopped);
								}
								
								if (task instanceof CopyOperation) {
									dialogTitle = activity.getString(R.string.notify_copy) + " " + activity.getString(R.string.notify_failed);
									dialogMessage = activity.getString(R.string.notify_copying_to) + " " + FileUtils.getDisplayPath(SAFSuggestionPath) + " " + activity.getString(R.string.notify_failed);
									dialog.setTitle(dialogTitle);
									dialog.setText(dialogMessage);
								} else if (task instanceof PasteOperation) {
									dialogTitle = activity.getString(R.string.notify_paste) + " " + activity.getString(R.string.notify_failed);
									dialogMessage = activity.getString(R.string.notify_moving_to) + " " + FileUtils.getDisplayPath(SAFSuggestionPath) + " " + activity.getString(R.string.notify_failed);
									dialog.setTitle(dialogTitle);
									dialog.setText(dialogMessage);
								} else if (task instanceof FileOperation) {
									dialogTitle = activity.getString(R.string.notify_move) + " " + activity.getString(R.string.notify_failed);
									dialogMessage = activity.getString(R.string.notify_moving_to) + " " + FileUtils.getDisplayPath(SAFSuggestionPath) + " " + activity.getString(R.string.notify_failed);
									dialog.setTitle(dialogTitle);
									dialog.setText(dialogMessage);
								} else if (task instanceof FileOperationTask) {
									String deleteFileName = "";
									if (((FileOperationTask) task).getFiles().size() == 1 && ((FsEntry) (((FileOperationTask)task).getFiles().get(0))).getType().isFile()) {
										deleteFileName = ((FsEntry) (((FileOperationTask)task).getFiles().get(0))).getName();
									}else{
										deleteFileName = ((FsEntry) (((FileOperationTask)task).getFiles().get(0))).getName() + "…";
									}
									SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((FileOperationTask)task).getFiles().get(0))).getPath());
									dialogMessage = activity.getString(R.string.notify_delete) + " " + FileUtils.getDisplayPath(SAFSuggestionPath) + " " + activity.getString(R.string.notify_failed);
									dialog.setTitle(activity.getText(R.string.notify_delete) + " " + activity.getText(R.string.notify_failed));
									dialog.setText(dialogMessage);
								} else if (task instanceof RenameOperation) {
									SAFSuggestionPath = ((RenameOperation) task).getDestination();
									String deleteFileName = ((FsEntry) (((RenameOperation)task).getItems().get(0))).getName() + "…";
									dialogMessage = activity.getString(R.string.notify_renaming_item) + " " + deleteFileName + " " + activity.getText(R.string.notify_failed);
									dialog.setTitle(activity.getText(R.string.notify_renaming_item) + " " + activity.getText(R.string.notify_failed));
									dialog.setText(dialogMessage);
								} else if (task instanceof ScanOperation) {
									if (((ScanOperation) task).getEntries().size() == 1 && ((FsEntry) (((ScanOperation)task).getEntries().get(0))).getType().isFile()) {
										SAFSuggestionPath = ((FsEntry) (((ScanOperation)task).getEntries().get(0))).getPath();
									}else{
										SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((ScanOperation)task).getEntries().get(0))).getPath());
									}
									dialogMessage = activity.getString(R.string.notify_scanning_path) + " " + FileUtils.getDisplayPath(SAFSuggestionPath) + " " + activity.getString(R.string.notify_failed);
									// A failed scan uses the same sentence for both title and
									// text.
									dialog.setTitle(dialogMessage);
									dialog.setText(dialogMessage);
								} else if (task instanceof FileTask) {
									SAFSuggestionPath = ((FileTask) task).getSavePath();
									dialogMessage = activity.getString(R.string.notify_saved_to) + FileUtils.getDisplayPath(SAFSuggestionPath);
									dialog.setTitle(activity.getText(R.string.notify_download_failed));
									dialog.setText(dialogMessage);
								} else if (task instanceof ExtractOperation) {
									SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((ExtractOperation)task).getSourceFiles().get(0))).getPath());
									String extractFileName = ((FsEntry) (((ExtractOperation)task).getSourceFiles().get(0))).getName() + "…";
									dialogMessage = activity.getString(R.string.notify_extract) + " " + extractFileName + " " + activity.getText(R.string.notify_failed);
									dialog.setTitle(activity.getText(R.string.notify_extract) + " " + activity.getText(R.string.notify_failed));
									dialog.setText(dialogMessage);
								} else if (task instanceof DecryptTask) {
									SAFSuggestionPath = FileUtils.getParentPath(((FsEntry)(((DecryptTask)task).getSelectedFiles().get(0))).getPath());
									String extractFileName = ((FsEntry) (((DecryptTask)task).getSelectedFiles().get(0))).getName() + "…";
									dialogMessage = activity.getString(R.string.notify_decrypt) + " " + extractFileName + " " + activity.getText(R.string.notify_failed);
									dialog.setTitle(activity.getText(R.string.notify_decrypt) + " " + activity.getText(R.string.notify_failed));
									dialog.setText(dialogMessage);
								}
								
								if (errorText != null) {
									dialog.setText(errorText);
								}
								
								Intent authdialogIntent;
								// Only FileOperation tasks whose result status is not 16 are kept
								// for resuming. Others keep whatever tap intent they already had.
								if (task instanceof FileOperation && task.getResult().status != 16) {
									// The entry lives until the notification's delete intent is
									// broadcast or removeTask is called.
									synchronized (tasks) {
										tasks.put(task.getId(), (FileOperation)task);
									}
									synchronized (receiverLock) {
										// The receiver is registered once for the whole process.
										// Later failures reuse it, since it only needs the task id
										// from each broadcast.
										if (removeTaskReceiver == null) {
											removeTaskReceiver = new BroadcastReceiver() {
												@Override
												public void onReceive(Context context, Intent intent) {
													synchronized(tasks) {
														// A broadcast without the extra yields -1, which
														// removes nothing unless a task has that id.
														long taskId = intent.getLongExtra("task_id", -1);
														tasks.remove(taskId);
													}
												}
											};
											IntentFilter filter = new IntentFilter();
											filter.addAction("remove_task_action");
											FexApplication.getInstance().registerReceiver(removeTaskReceiver, filter);
										}
									}
									// This intent carries what ShowDialogActivity needs to offer a
									// resume: the task id, the title, the error message from task
									// stats, the count summary, and the source and target read
									// from the task's JSON.
									authdialogIntent = new Intent(activity, ShowDialogActivity.class);
									authdialogIntent.setData(Uri.parse(SAFSuggestionPath));
									authdialogIntent.putExtra("task_id", task.getId());
									authdialogIntent.putExtra("task_title", dialogTitle);
									authdialogIntent.putExtra("resume_task", true);
									authdialogIntent.putExtra("task_source_names", task.stats.errorMessage);
									authdialogIntent.putExtra("count_info", buildCountInfo((FileOperation)task));
									authdialogIntent.putExtra("source",task.getJson().optString("source"));
									authdialogIntent.putExtra("target",task.getJson().optString("target"));
									dialog.setAutoCancel(true);
									dialog.setContentIntent(authdialogIntent, true);
									
									// Swiping the notification away sends this broadcast, so the
									// map entry for this task is dropped.
									Intent removeIntent = new Intent();
									removeIntent.setAction("remove_task_action");
									removeIntent.putExtra("task_id", task.getId());
									dialog.setDeleteIntent(removeIntent, false);
								}
								
								dialog.setIcon(R.drawable.notify_icon_failed);
								dialog.update();
							} else {
								dialog.cancel();
							}
						}
					}
				});
				
				// Called at once for status 5, except when the result status is 1, which returned
				// earlier.
				onTaskDone(task);
			}
		}
	}
	
	protected void onTaskDone(Task task) {
		
	}
	
	@Override
	public void onTaskUpdate(Task task, TaskInfo info) {
		// Progress arriving after status 4 or 5 is ignored, so it cannot overwrite the final
		// notification's text.
		if (task.getStatus() == 4
				|| task.getStatus() == 5) {
			return;
		}
		
		synchronized (this) {
			if (dialog == null) {
				return;
			}
			
			// An errorCode of 1 only shows the counting text and leaves progress and maximum
			// unchanged.
			if (info.errorCode == 1) {
				dialog.setText(activity.getString(R.string.notify_counting));
				return;
			}
			
			// Cancellable updates take the maximum from speed and the progress from startedAt;
			// others use total and done. In both cases updateProgress runs first, so updateMax
			// divides by the scale chosen for this same update.
			if (info.cancellable) {
				if (info.speed > 0) {
					updateProgress(info.speed);
				}
				
				if (info.startedAt >= 0) {
					updateMax(info.startedAt);
				}
				
			} else {
			
				if (info.total > 0) {
					updateProgress(info.total);
				}
				
				if (info.done >= 0) {
					updateMax(info.done);
				}
			}
			
			// resetProgress has an empty body, so this branch currently changes nothing.
			if (info.speed <= 0 && info.lastUpdate <= 0) {
				resetProgress();
			}
			
			// Paste operations report their current path in errorMessage, while the other tasks
			// use title; each is shown as a display path.
			if ((task instanceof PasteOperation)) {
				dialog.setText(FileUtils.getDisplayPath(info.errorMessage));
			}else{
				dialog.setText(FileUtils.getDisplayPath(info.title));
			}
		}
	}
}
