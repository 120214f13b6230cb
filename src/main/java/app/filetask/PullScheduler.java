/*
 * Process-wide scheduler that runs AppsPuller.pull on its own background thread every six hours.
 * init must be called once before getInstance. start creates the thread and posts a runnable that
 * reposts itself, with a first delay derived from the last pull time kept in AppSettings, so a
 * restart does not pull early.
 */
package app.filetask;

import static app.filetask.SwipeLog.debug;
import static app.filetask.SwipeLog.errorMessage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class PullScheduler {
    private static final String TAG = "DuSwipePullScheduler";

    // 6 hour
    private static final long DEF_INTERNAL = 6 * 60 * 60 * 1000;

    private final Context context;

    private AppsPuller pullTask;
    private Handler handler;
    private volatile boolean running;

    private static PullScheduler instance;

    public static PullScheduler getInstance() {
        if (instance == null) {
            throw new RuntimeException("Hasn't been initialized");
        }
        return instance;
    }

    /**
     * A second init throws rather than replacing the instance; the constructor keeps only the
     * application context.
     */
    public static PullScheduler init(Context context) {
        if (instance != null) {
            throw new RuntimeException("already initialized");
        }
        instance = new PullScheduler(context);
        return instance;
    }

    private PullScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (running) {
            errorMessage(TAG, "already start");
            return;
        }

        running = true;
        debug(TAG, "start");

        final AppSettings settings = AppSettings.getInstance();
        pullTask = new AppsPuller(context.getApplicationContext());

        HandlerThread run = new HandlerThread(TAG);
        run.start();
        handler = new Handler(run.getLooper());

        long lastPullTime = settings.getLastPullTime();
        // Example: a last pull at T and a start at T + 2 h give a delay of 4 h; a pull time older
        // than six hours makes the delay negative, which is clamped to 0 for an immediate pull.
        final long nextPullTime = lastPullTime + DEF_INTERNAL;
        long currentTime = System.currentTimeMillis();
        long delay = nextPullTime - currentTime;
        if (delay <= 0) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!running || pullTask == null || handler == null) {
                    return;
                }
                debug(TAG, "pull");
                pullTask.pull();
                // update the pull time
                long now = System.currentTimeMillis();
                // The time is stored after each pull, so a later start measures its delay from
                // this pull.
                settings.setLastPullTime(now);
                handler.postDelayed(this, DEF_INTERNAL);
            }
        }, delay);

    }
}
