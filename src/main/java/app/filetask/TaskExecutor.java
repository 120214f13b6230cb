package app.filetask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the writes of the file index one after another on a thread of their own, so the pending
 * lists of a BatchWriter are only touched by one task at a time.
 */
public class TaskExecutor {

	private static TaskExecutor instance;

	private final ExecutorService thread = Executors.newSingleThreadExecutor();

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public Future<?> submit(Runnable task) {
		return thread.submit(task);
	}
}
