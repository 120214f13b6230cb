/*
 * Builds and updates one row of a task list: a file icon, either a progress panel or a
 * completed-result panel, a status icon and text, and a selection checkbox. setTask removes the
 * listeners from the previous task and adds the progress listener and taskListener to the new one.
 * It may restart or resume a CloudTask, and then calls refreshState with the task's status. Later
 * status changes reach refreshState through taskListener, posted on progressHolder's handler, and
 * only while the changed task is still the one shown. release() clears selection and detaches the
 * task, leaving task null, after which setTask can attach another task.
 */
package app.filetask;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.android.ui.notification.TaskNotification;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.local.LocalPathChecker;
import com.pelvorix.fs.util.SizeFormatter;
import com.facebook.ads.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskItemView {
    /**
     * Shared by all rows; formats a completed task's "end_time" milliseconds as year-month-day
     * hours:minutes:seconds.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private Context context;
    private View rootView;
    private ImageView fileIcon;
    private ViewGroup resultPanel;
    private ViewGroup progressPanel;
    /**
     * refreshState keeps this INVISIBLE while select mode is on or the task is a CloudTask, and
     * setSelectMode(true) hides it at once.
     */
    public View actionArea;
    private ImageView statusIcon;
    private TextView statusText;
    private CheckBox checkBox;
    public ImageView checkIcon;
    private ThemeManager theme;
    private Task task;
    /**
     * Guards task in the progress text callback and in release(), which can set it to null.
     */
    private Object lock = new Object(); //!< lock to avoid concurrency access to task
    
    /**
     * Set by setTask for tasks in status 2 or 3, either from the shared map or newly created.
     */
    private TaskNotification notification = null;
    
    /**
     * Drives the progress panel, and supplies both the progress listener and the handler that
     * status updates are posted to.
     */
    private FileProgressDialog progressHolder;
    private ActivityListener operator = null;
    
    private boolean selectMode = false;
    
    public TaskItemView(final Context ctx, Task shownTask) {
        context = ctx;
        theme = ThemeManager.getInstance();
        rootView = InflaterProvider.from(context).inflate(R.layout.task_view_item, null);
        fileIcon = (ImageView) rootView.findViewById(R.id.ftp_file_icon);
        resultPanel = (ViewGroup) rootView.findViewById(R.id.finished_panel);
        progressPanel = (ViewGroup) rootView.findViewById(R.id.progress_panel);
        actionArea = rootView.findViewById(R.id.action_area);
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        final TextView title = (TextView) rootView.findViewById(R.id.file_name);
        title.setTextColor(ThemeManager.getInstance().getColor(R.color.text_primary_color));
        checkIcon = (ImageView) rootView.findViewById(R.id.check_icon);
        operator = new ActivityListener((Activity) context);
        // The progress text callback reads the title of the current task under lock. It returns
        // null once release() has cleared the task, or when reading the title throws.
        progressHolder = new FileProgressDialog((Activity) context, progressPanel) {

            @Override
            protected int getLayoutResId() {
                return R.id.progress_panel;
            }
            
            @Override
            protected String setListener(TaskListener.TaskInfo taskInfo) {
	            synchronized (lock) {
	                if (task != null) {
	                    try {
	                        return task.getJson().optString("title");
	                    }catch(Exception e){
	                        e.printStackTrace();
	                    }
	                }
	                return null;
	            }
            }
        };
        
        // taskListener is declared further down, but as an instance field initializer it is
        // already set when the constructor body reaches this call.
        setTask(shownTask);
    }
    
    public Task getTask() {
        return task;
    }
    
    /**
     * Assumes task is non-null. setTask calls it after assigning task, and taskListener calls it
     * after checking that the event's task is still current.
     */
    protected void refreshState(int s) {
        progressHolder.show();
        {
            final String title = task.getJson().optString("title");
            int type = FileTypeUtils.getFileType(title);
            fileIcon.setImageDrawable(IconHelper.getFileIcon(String.valueOf(type)));
        }
        // A CloudTask gets the cloud download label in both the custom text and the percent text,
        // and its action area is hidden. Other tasks show the action area unless select mode is
        // on.
        if (task instanceof CloudTask) {
        	progressHolder.setCustomText(context.getString(R.string.pcs_download_button));
        	progressHolder.percentView.setText(context.getString(R.string.pcs_download_button));
        	actionArea.setVisibility(View.INVISIBLE);
        } else {
        	actionArea.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
        	progressHolder.setCustomText(null);
        }
        // Statuses 1, 3 and 5 show the progress panel, with a pause button for a FileTask. Status
        // 2 shows the panel with the downloading label, and 4 shows the result panel. Any other
        // value keeps only the icon and text changes made above.
        switch (s) {
        case 1:
        case 3:
        case 5:
            resultPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
            
            if (task instanceof FileTask) {
                statusIcon.setImageResource(R.drawable.task_pause);
                statusText.setText(context.getString(R.string.btn_pause));
                // For status 5, the stats are passed to the progress listener, then speed is set
                // as the total and startedAt as the done amount. A startedAt of 0 hides the
                // progress and shows the title instead.
                if (s == 5) {
                	progressHolder.progressListener.onTaskUpdate(task, task.stats);
                	progressHolder.setCustomText(context.getString(R.string.prompt_copy_file));
                    progressHolder.setTotalNow(task.stats.speed);
                    progressHolder.setDoneNow(task.stats.startedAt);
                    
                    if (task.stats.startedAt == 0) {
                    	progressHolder.hide();
                    	progressHolder.showMessageAsync(task.getJson().optString("title"));
                    }
                }
            }
            break;
        case 2:
            resultPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
            progressHolder.showMessageAsync(task.getJson().optString("title"));
            if (task instanceof FileTask) {
                progressHolder.setCustomText(null);
                statusIcon.setImageResource(R.drawable.task_downloading);
                statusText.setText(context.getString(R.string.task_downloading));
            }
            break;
        case 4: {
            resultPanel.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
            
            final TextView title = (TextView) resultPanel.findViewById(R.id.file_name);
            final TextView size = (TextView) resultPanel.findViewById(R.id.txt_file_size);
            final TextView time = (TextView) resultPanel.findViewById(R.id.txt_date);
            title.setText(task.getJson().optString("title"));
            String target = task.getJson().optString("target");
            // A local target that no longer exists dims the title and appends the resource text
            // with its quotes stripped, in parentheses, for example "a.zip" followed by two spaces
            // and the parenthesised text.
            if (PathUtils.isLocalPath(target) && !LocalPathChecker.exists(target)) {
                title.setTextColor(theme.getColor(R.color.text_secondary_color));
                title.setText(title.getText() + "  (" + context.getString(R.string.target_location_may_not_valid, "").replaceAll("\"", "").trim() + ")");
            } else {
                title.setTextColor(theme.getColor(R.color.text_primary_color));
            }
            size.setText(SizeFormatter.formatSize(task.getJson().optLong("size")));
            time.setText(DATE_FORMAT.format(new Date(task.getJson().optLong("end_time"))));
            statusIcon.setImageResource(R.drawable.task_finished);
            statusText.setText(context.getString(R.string.title_completed));
            if (!selectMode && !(task instanceof CloudTask)) {
                actionArea.setVisibility(View.VISIBLE);
            } else {
                actionArea.setVisibility(View.INVISIBLE);
            }
            break;
        }}
    }
    
    /**
     * Order matters here. The old task's listeners are removed first so it stops updating this
     * row, and task is assigned before refreshState, which reads it.
     */
    public void setTask(Task shownTask) {
    	final Task oldTask = task;
        if (oldTask != null) {
            oldTask.removeStatusListener(taskListener);
            oldTask.removeListener(progressHolder.progressListener);
        }
        progressHolder.showMessageAsync(shownTask.getJson().optString("title"));
        // Progress figures are preset only for a task that has stats and is not in status 4. A
        // positive speed sets the total and done amounts; otherwise the bar is made indeterminate.
        if (shownTask.getStatus() != 4 
        		&& shownTask.stats != null ) {
        	if (shownTask.stats.speed > 0) {
        		progressHolder.setTotalNow(shownTask.stats.speed);
        		progressHolder.setDoneNow(shownTask.stats.startedAt);
        	} else {
        		progressHolder.setIndeterminate();
        	}
        }
        shownTask.addListener(progressHolder.progressListener);
        shownTask.addStatusListener(taskListener);
        if (shownTask instanceof FileTask) {
        	shownTask.setDecisionListener(operator);
        }
        // Showing a CloudTask also drives it: status 1 restarts it and status 3 resumes it, and
        // other statuses leave it as it is.
        if (shownTask instanceof CloudTask) {
            int status = shownTask.getStatus();
            if (status == 1) {
                shownTask.restart();
            } else if (status == 3) {
                shownTask.resume();
            }
        }
        {
            final String title = shownTask.getJson().optString("title");
            int type = FileTypeUtils.getFileType(title);
            fileIcon.setImageDrawable(IconHelper.getFileIcon(String.valueOf(type)));
        }
        task = shownTask;
        refreshState(shownTask.getStatus());
        // For status 2 or 3, one notification per getId is shared through notificationsById and
        // reused if it is already there.
        if (shownTask.getStatus() == 2 || shownTask.getStatus() == 3) {
            notification = OperationProgressDialog.notificationsById.get(shownTask.getId());
            if (notification == null) {
                // A positive errorCode is used as a notification id and cancelled before a new
                // TaskNotification is made. The map entry is removed when that notification calls
                // onTaskShown or onTaskDone, so a later setTask builds a new one.
                if (shownTask.errorCode > 0) {
                    ((NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(shownTask.errorCode);
                }
                notification = new TaskNotification((Activity) context, context.getString(R.string.operation_ftp_download), shownTask) {
                    @Override
                    protected void onTaskShown(Task task) {
                        OperationProgressDialog.notificationsById.remove(task.getId());
                    }
                    @Override
                    protected void onTaskDone(Task task) {
                        OperationProgressDialog.notificationsById.remove(task.getId());
                    }
                    
                };
                OperationProgressDialog.notificationsById.put(shownTask.getId(), notification);
            }
        }
    }

    /**
     * A checked row gets the theme's checked color as its background. Unchecking removes the
     * background drawable entirely.
     */
    public void setChecked(boolean b) {
        checkBox.setChecked(b);
        if (b) {
            rootView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.file_view_item_checked_color));
        } else {
            rootView.setBackgroundDrawable(null);
        }
    }
    
    public View getView() {
        return rootView;
    }
    
    /**
     * Turning select mode off shows the check icon but leaves the action area hidden until the
     * next refreshState.
     */
    public void setSelectMode(boolean on) {
        selectMode = on;
        if (selectMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.GONE);
            actionArea.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            checkIcon.setVisibility(View.VISIBLE);
        }
    }
    
	/**
	 * Ignores events from any task but the current one. It checks again inside the posted
	 * Runnable, because setTask or release may replace task before the Runnable runs on the
	 * handler.
	 */
	private OperationListener taskListener = new OperationListener() {
		
		@Override
		public void onStatusChanged(final Task t, int oldStatus, final int newStatus) {
			if (t != task) {
				return;
			}
			
			progressHolder.handler.post(new Runnable() {
				@Override
				public void run() {
					if (t == task) {
						refreshState(newStatus);
					}
				}
			});
		}
		
	};

	/**
	 * Resets the progress dialog and selection, then under lock removes both listeners and clears
	 * task. After that, status events no longer match task and are ignored.
	 */
	public void release() {
		progressHolder.reset();
		setChecked(false);
		setSelectMode(false);
		synchronized (lock) {
		    if (task != null) {
		        task.removeListener(progressHolder.progressListener);
		        task.removeStatusListener(taskListener);
		        task = null;
		    }
		}
	}

}
