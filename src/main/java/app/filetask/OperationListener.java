package app.filetask;

/**
 * Hears a task's status changes (1 idle, 2 running, 3 paused, 4 succeeded, 5 ended without
 * success), on the thread that changes it.
 */
public interface OperationListener {

	public void onStatusChanged(Task task, int oldStatus, int newStatus);
}
