/*
 * Shows a task's live progress in a dialog the user cannot cancel, and reacts when the task's
 * status changes. The constructor builds the buttons and attaches the progress view's transfer
 * listener and taskListener to the task. It also replays any stats the task already has. On
 * completion taskListener posts a toast, dismisses and calls onTaskDone; on failure it picks a
 * message, shows a cleanup dialog or a toast, and dismisses. Subclasses change the texts and hooks
 * by overriding the protected methods.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import app.filetask.OperationListener;
import app.filetask.Task;
import app.filetask.TaskResult;

import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.TaskProgressView;

public class TaskProgressDialog extends BaseDialog {

	private Context context;

	private Handler handler;

	private TaskProgressView progressView;

	/**
	 * Set once dismiss() really closes the dialog, so taskListener does not dismiss a second time.
	 */
	private boolean dismissing = false;

	private DialogInterface.OnDismissListener dismissListener;

	private DialogInterface.OnClickListener cancelListener;

	/**
	 * Serves as the cancel button; it acts only when task.isAutoStart() is true, then dismisses
	 * and calls task.complete().
	 */
	public final DialogInterface.OnClickListener leftButtonListener;

	private DialogInterface.OnClickListener pauseListener;

	private DialogInterface.OnClickListener retryListener;
	
	private Task task;

	public TaskProgressDialog(Context context, String title, Task task) {
		this(context, title, null, task);
		setCancelable(false);
	}

	public TaskProgressDialog(Context context, String title, String comment, Task task) {
		super(context);
		this.context = context;
		setCancelable(false);

		setTitle(title);

		progressView = new TaskProgressView(context, null, comment);
		setContentView(progressView.getRootView());

		handler = new Handler();

		task.addListener(new ActivityListener(context));

		cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		};

		leftButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(task.isAutoStart()){					
					dismiss();
					task.complete();
				}
			}
		};
		
		pauseListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Pause and retry swap each other into the middle button. Each reads the other's
				// field only at click time, so assigning retryListener below is no problem.
				if (task.isSilent()) {
					task.requestPause();
					setMiddleButton(getString(R.string.text_retry), retryListener);
				}
			}
		};

		retryListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(task.isSilent()){					
					task.resume();
					setMiddleButton(getString(R.string.text_pause), pauseListener);	
				}
			}
		};

		// Silent tasks get hide, pause or retry (chosen by the current status), and cancel; other
		// tasks get only hide and cancel.
		if (task.isSilent()) {
			setRightButton(getString(R.string.text_hide), cancelListener);

			// 3: paused
			if (task.getStatus() == 3) {
				setMiddleButton(getString(R.string.text_retry), retryListener);
			} else {
				setMiddleButton(getString(R.string.text_pause), pauseListener);
			}
			setLeftButton(getString(R.string.text_cancel), leftButtonListener);		
		} else {
			setConfirmButton(getString(R.string.text_hide), cancelListener);
			setCancelButton(getString(R.string.text_cancel), leftButtonListener);
		}
		task.addListener(progressView.transferListener);
		// taskListener is a field initializer, which Java runs before this constructor body, so it
		// is already set here.
		task.addStatusListener(taskListener);
		this.task = task;

		// Replays stats the task already gathered, so the view shows current progress instead of
		// starting blank.
		if (task.stats != null) {
			progressView.transferListener.onTaskUpdate(task, task.stats);
		}
	}

	private OperationListener taskListener = new OperationListener() {
		@Override
		public void onStatusChanged(final Task task, int oldStatus, int status) {
			// 4: completed
			if (status == 4) {
				// A failure in building or posting the completion message must not stop the
				// dismiss and onTaskDone below, so it is only printed.
				try {
					final String message = getCompletionMessage();
					if (!StringUtils.isEmpty(message)) {
						// Posted through the handler made in the constructor, so the toast runs on
						// that handler's thread and not on the one that reports the status.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(getContext(), message, Toast.LENGTH_LONG);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!dismissing) {
					dismiss();
				}

				onTaskDone(task);
			// 5: failed
			} else if (status == 5) {
				// A message from the result's ErrorInfo wins and triggers onTaskStopped; with
				// none, the generic failure text is used and onTaskStopped is skipped.
				String message = getTaskMessage(task.getResult());
				if(message!= null){
					onTaskStopped(task);
				}else{
					message = getFailureMessage();
				}
				if (!StringUtils.isEmpty(message)) {
					// 12: no storage space left
					if (task.getResult().status == 12) {
						// Reached only when the message is non-empty; the error's value is read as
						// a Long array whose first two entries go to CleanupDialog.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Long[] data = (Long[]) getTaskData(task.getResult());
								new CleanupDialog(getContext(), data[0], data[1]).show();
							}
						});
					} else {
						// Result status 13 and 14 replace the message with the
						// network-not-connected and server-busy strings.
						if (task.getResult().status == 13) {
							message = getContext().getString(R.string.network_not_connected);
						} else if (task.getResult().status == 14) {
							message = getContext().getString(R.string.server_busy);
						}
						showToast(message);
					}
				}
				if (!dismissing) {
					dismiss();
				}
			}
		}
	};

	private void showToast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.showToast(getContext(), message, Toast.LENGTH_LONG);
			}
		});
	}

	protected String getCompletionMessage() {
		return task.getDescription() + " " + getString(R.string.operation_completed);
	}
	
	protected String getTaskMessage(TaskResult result){
		if (result != null && result.value != null) {
			return ((TaskResult.ErrorInfo) result.value).message;
		}
		return null;
	}

	/**
	 * Gives the ErrorInfo's value, or Integer -1 when the result or its value is null.
	 */
	protected Object getTaskData(TaskResult result) {
		return (result != null && result.value != null) ? ((TaskResult.ErrorInfo) result.value).value : Integer.valueOf(-1);
	}

	protected String getFailureMessage() {
		return task.getDescription() + " " + getString(R.string.operation_failed);
	}

	protected void onTaskStopped(Task task){}
	
	protected void onTaskDone(Task task) {
	}

	@Override
	public void dismiss() {
		// When not showing, the stored dismiss listener is called directly so callers still get
		// their callback; nothing else changes.
		if (!isShowing()) {
			if (dismissListener != null) {
				dismissListener.onDismiss(this);
			}

			return;
		}

		dismissing = true;
		// Stops progress updates into the view; the status listener stays attached.
		task.removeListener(progressView.transferListener);
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Kept so dismiss() can call it itself when the dialog is not showing.
		dismissListener = listener;
		super.setOnDismissListener(listener);
	}
}
