package app.filetask;

/**
 * A public SDK call made before the SDK finished starting, replayed on the main thread once it
 * has.
 */
public interface PendingTask {
    void run();
}
