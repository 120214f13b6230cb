package app.filetask;

import android.app.Activity;

import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * Clears rows of the task:// list: each entry's "task" extra is stopped when it still runs or
 * waits paused, and dropped from the TaskManager. The clearing is a task of its own, so the
 * listener hears it run (2) and end (4).
 */
public class TaskCleaner extends Task {
	private final List<FsEntry> entries;

	private TaskCleaner(List<FsEntry> entries) {
		this.entries = entries;
	}

	public static void clearTasks(Activity activity, List<FsEntry> entries, OperationListener listener) {
		TaskCleaner cleaner = new TaskCleaner(entries);
		cleaner.addStatusListener(listener);
		cleaner.start(true);
	}

	@Override
	public boolean canRun() {
		for (FsEntry entry : entries) {
			Object task = entry.getExtra("task");
			if (task instanceof Task) {
				((Task) task).complete();
				TaskManager.getInstance().remove((Task) task);
			}
		}
		return true;
	}
}
