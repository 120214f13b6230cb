package app.filetask;

public interface TaskListener {
	
	/**
	 * Values of -1 mean unknown. Task.resetState sets progress to 0 at each run.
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
	}
	
	/**
	 * Called on the thread that calls Task.dispatchInfo, and never while the task is detached.
	 */
	public void onTaskUpdate(Task task, TaskInfo stats);
	
}
