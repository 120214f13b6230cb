/*
 * Receives progress snapshots from a Task. Task.dispatchInfo calls onTaskUpdate on each registered
 * listener in turn with a TaskInfo, unless the task is detached.
 */
package app.filetask;

public interface TaskListener {
	
	/**
	 * A mutable record with public fields and no locking. Task keeps one in its stats field and
	 * sets progress to 0 at the start of every run. progress, total, speed and errorCode start at
	 * -1, while the counters start at 0.
	 */
	public class TaskInfo {
		public String title = null;
		public int progress = -1;
		public long total = -1;
		public long done = 0;
		public long speed = -1;
		public long startedAt = 0;
		public long lastUpdate = 0;
		public long eta = 0;
		public int errorCode = -1;
		public String errorMessage = null;
		public boolean showNotification = true;
		public boolean cancellable = true;
		public boolean visible = true;
		public boolean dismissable = true;
		public boolean silent = true;
		public boolean autoClear = true;
		public String iconUri = null;
		public String subtitle = null;
		// Progress as the file tasks count it: items and bytes done, the item at hand, and the
		// choices the task runs with.
		public String description = null;
		public String message = null;
		public boolean showSize = true;
		public boolean showSpeed = true;
		public boolean paused = false;
		public boolean cancelled = false;
		public boolean failed = false;
		public boolean skipped = false;
		public boolean overwrite = false;
		public boolean deleteSource = false;
		public boolean skipErrors = false;
		public long itemCount = 0;
		public long totalItems = 0;
		public long totalFiles = 0;
		public long processed = 0;
		public long processedSize = 0;
		public long processedCount = 0;
		public long processedFiles = 0;
		public long completedItems = 0;
		public long currentProgress = 0;
		public long maxProgress = 0;
		public long scanProgress = 0;
		public long scanTotal = 0;
		public long copyProgress = 0;
		public long copyTotal = 0;
	}
	
	/**
	 * Runs on whatever thread calls dispatchInfo. An exception thrown here is swallowed, and
	 * listeners later in the list miss that update.
	 */
	public void onTaskUpdate(Task task, TaskInfo stats);
	
}
