package app.filetask;

/**
 * Told when the last running task on any thread ends.
 */
public interface IdleListener {

	public void onIdle();
}
