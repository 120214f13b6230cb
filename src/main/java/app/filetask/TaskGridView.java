/*
 * Shows every task from the TaskManager as a single-column list of TaskItemView cells and lets the
 * user act on each one. refresh rebuilds the items from the manager's task list and passes them to
 * setData, while the adapter reuses cells by swapping the task each one shows on bind. Tapping a
 * cell's action area drives a FileTask by its status code, or opens the target of a status 4 task.
 * Showing the page resumes or restarts stopped CloudTasks, and hiding or destroying it asks
 * running ones to pause.
 */
package app.filetask;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskGridView extends BaseDevicePage {
    /**
     * This list is cleared and refilled on every reload, with one TaskFileObject wrapping each
     * task.
     */
    private List<FsEntry> items = new LinkedList<>();
    private TaskManager taskManager = TaskManager.getInstance();
    /**
     * Every created cell is kept here so findCell can search them. A cell's task changes whenever
     * its holder is rebound.
     */
    List<TaskItemView> cells = new LinkedList<>();
    /**
     * One listener is shared by all rows, so its selection holds only the row most recently
     * restarted from status 5.
     */
    TaskListener taskListener = new TaskListener();

    public TaskGridView(Activity activity, ActivityContext activityContext, BaseDevicePage.Callback callback) {
        super(activity, activityContext, callback);
    }

    @Override
    public void setViewMode(int mode) {
    }

    /**
     * The extras are ignored. The path becomes both the page path and the root entry before a
     * forced refresh.
     */
    public void browse(String path, TypedMap extras) {
        currentPath = path;
        rootEntry = new NamedFileEntry(path);
        refresh(true);
    }

    /**
     * Only CloudTask instances are touched: status 3 is resumed, status 1 or 5 is restarted, and
     * other statuses are left alone.
     */
    private void pauseTasks() {
        for (Task task : taskManager.getTasks()) {
            if (task instanceof CloudTask) {
                if (task.getStatus() == 3) {
                    task.resume();
                } else if (task.getStatus() == 1 || task.getStatus() == 5) {
                    task.restart();
                }
            }
        }
    }

    /**
     * Asks each CloudTask in status 2 to pause. This runs on hide and again on destroy.
     */
    private void resumeTasks() {
        for (Task task : taskManager.getTasks()) {
            if (task.getStatus() == 2) {
                if (task instanceof CloudTask) {
                    task.requestPause();
                }
            }
        }
    }

    @Override
    public void refresh(boolean force) {
        // This is set before the reload so the data observer can show the empty view when no tasks
        // come back.
        contentShown = true;
        if (reloadTasks() == 0) {
            showErrorResId(R.string.no_download_task);
        }
    }

    @Override
    public FsEntry getCurrentEntry() {
        return getBaseEntry();
    }

    public FsEntry getBaseEntry() {
        return null;
    }

    @Override
    public String getPath() {
        return currentPath;
    }

    @Override
    public void onShow() {
        // Stopped cloud tasks are started again before the base page handles showing.
        pauseTasks();
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        resumeTasks();
    }

    @Override
    public void onDestroy() {
        // Running cloud tasks are paused before teardown. The exit report afterwards may still
        // open a rate prompt on this page's context.
        resumeTasks();
        super.onDestroy();
        ExitStatistics.reportDownloadExit(context);
    }

    /**
     * Returns the number of items so refresh can show the no-task message when it is zero.
     */
    private int reloadTasks() {
        List<Task> tasks = taskManager.getTasks();
        items.clear();
        for (Task task : tasks) {
            items.add(new TaskFileObject(task));
        }
        setData(items);
        return items.size();
    }

    @Override
    protected void setupAdapter() {
        // A span count of 1 turns the grid into a single-column list.
        layoutManager.setSpanCount(1);
        adapter = new GridAdapter<FsEntry>() {
            @Override
            public GridViewHolder createHolder(ViewGroup parent, int viewType) {
                // The cell is created with the first task and gets its own task in bindItem
                Task task = (Task) getItem(0).getExtra("task");
                // getItem(0) needs at least one item. RecyclerView asks for holders only when
                // items exist, so an empty list never reaches this.
                final TaskItemView taskItemView = new TaskItemView(TaskGridView.this.context, task);
                // The tag lets bindItem get the TaskItemView back from a recycled view.
                taskItemView.getView().setTag(taskItemView);
                cells.add(taskItemView);
                return new GridViewHolder(taskItemView.getView());
            }

            @Override
            public void bindItem(GridViewHolder holder, final int position) {
                Task task = (Task) getItem(position).getExtra("task");
                final TaskItemView tag = (TaskItemView) holder.itemView.getTag();
                // The cell is released from its previous task before it takes the new one, because
                // holders are reused across rows.
                tag.release();
                tag.setTask(task);
                tag.setSelectMode(TaskGridView.this.selectMode);
                tag.setChecked(TaskGridView.this.isSelected(position));
                holder.itemView.setFocusable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A plain click does nothing outside select mode. In select mode it
                        // toggles the row and redraws the check from the new selection state.
                        if (TaskGridView.this.selectMode) {
                            tag.setChecked(false);
                            TaskGridView.this.toggleSelection(position);
                            tag.setChecked(TaskGridView.this.isSelected(position));
                        }
                    }
                });
                if (TaskGridView.this.itemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View view) {
                            TaskGridView.this.itemLongClickListener.onItemLongClick(TaskGridView.this.recyclerView, view, position, false, true);
                            return true;
                        }
                    });
                    tag.checkIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TaskGridView.this.itemLongClickListener.onItemLongClick(TaskGridView.this.recyclerView, holder.itemView, position, true, true);
                        }
                    });
                } else {
                    // Clearing the handler keeps a recycled view from keeping a long-click handler
                    // bound for another row.
                    holder.itemView.setOnLongClickListener(null);
                }
                tag.actionArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action area is ignored in select mode.
                        if (!isSelectMode()) {
                            Task task = tag.getTask();
                            int status = task.getStatus();
                            if (task instanceof FileTask) {
                                if (status == 1) {
                                    tag.getTask().restart();
                                } else if (status == 3) {
                                    tag.getTask().resume();
                                } else if (status == 5) {
                                    // For status 5 the shared listener is aimed at this row and
                                    // attached before the restart. The task is set on the cell
                                    // again before the restart.
                                    taskListener.setSelection(getItem(position));
                                    tag.getTask().addCompletionListener(taskListener);
                                    tag.setTask(tag.getTask());
                                    tag.getTask().restart();
                                } else if (status == 2) {
                                    tag.getTask().requestPause();
                                }
                            }
                            // The status 4 branch applies to any task type. A local target that no
                            // longer exists shows a toast with the task's title instead of
                            // opening.
                            if (status == 4) {
                                try {
                                    String target = task.getJson().optString("target");
                                    if (FileUtils.isLocalPath(target) && !FileObjectFactory.getInstance().exists(target)) {
                                        ToastHelper.showToast(context, context.getString(R.string.download_target_missing, new Object[]{task.getJson().optString("title")}), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    startIntent(com.pelvorix.android.pop.app.FileOpenIntents.create(context, target));
                                } catch (FileSystemException e) {
                                    // Failures to open the file are only logged, so the tap has no
                                    // visible effect.
                                    AppLog.d("TaskGridViewWarpper", "Ignore error when open file in download manager");
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onBindViewHolder(GridViewHolder viewHolder, int i) {
                bindItem(viewHolder, i);
            }

            @Override
            public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return createHolder(viewGroup, viewType);
            }
        };
        recyclerView.setAdapter(adapter);
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The empty view is shown only when the adapter has no items and refresh has run
                // at least once.
                if (TaskGridView.this.adapter.getItemCount() != 0 || !TaskGridView.this.contentShown) {
                    TaskGridView.this.hideEmptyView();
                } else {
                    TaskGridView.this.showEmptyView();
                }
            }
        };
        adapter.registerAdapterDataObserver(observer);
    }

    /**
     * Matches by identity and returns null when no created cell currently holds that task.
     */
    public TaskItemView findCell(Task task) {
        for (TaskItemView cell : cells) {
            if (cell.getTask() == task) {
                return cell;
            }
        }
        return null;
    }

    class TaskListener implements CompletionListener {
        ArrayList<FsEntry> selection = new ArrayList<>();

        public void setSelection(FsEntry entry) {
            selection.clear();
            if (entry != null) {
                selection.add(entry);
            }
        }

        @Override
        public void onFinished(Task task, boolean z) {
            // Only tasks whose JSON sets need_reload trigger a file explorer refresh, posted
            // through the page's handler.
            if (task.getJson().optBoolean("need_reload")) {
                handler.post(new Runnable() {
                    public void run() {
                        com.pelvorix.android.pop.view.FileExplorerActivity.refresh(true);
                    }
                });
            }
        }
    }
}
