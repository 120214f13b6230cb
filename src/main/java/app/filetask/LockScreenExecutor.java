package app.filetask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lock screen's one background thread.
 */
public class LockScreenExecutor {
    private static final LockScreenExecutor instance = new LockScreenExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static LockScreenExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
