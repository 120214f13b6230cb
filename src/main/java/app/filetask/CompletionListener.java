package app.filetask;

/**
 * Told once when a task's run is over; success is false only when its afterRun failed.
 */
public interface CompletionListener {

	public void onFinished(Task task, boolean success);
}
