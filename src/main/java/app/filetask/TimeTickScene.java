/*
 * Starts the scene scheduler on a timer. A dedicated handler thread is created in the constructor,
 * and onStart posts a runnable that fires after 5 seconds, calls start and reposts itself every 10
 * minutes.
 */
package app.filetask;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelvorix.android.util.AppLog;

public class TimeTickScene extends SceneScheduler {
    private final long tickInterval = 10 * 60 * 1000;
    private final long initialDelay = 5000;
    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable tickRunnable;


    public TimeTickScene(int sceneType) {
        super(sceneType);
        handlerThread = new HandlerThread("timeTickThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                AppLog.e("SceneTimeChange", "time changed");
                start();
                // Reposting after start spaces the ticks 10 minutes after each run; each onStart
                // call adds another chain of ticks.
                handler.postDelayed(tickRunnable, tickInterval);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(tickRunnable, initialDelay);
    }
}
