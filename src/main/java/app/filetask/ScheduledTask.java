package app.filetask;

/**
 * A task DelayedTaskQueue runs once its deadline (elapsed time) has come; tasks are cancelled by
 * key.
 */
public abstract class ScheduledTask implements Runnable {

    public abstract boolean isDue(long now);

    public abstract long getDeadline();

    public abstract String getKey();
}
