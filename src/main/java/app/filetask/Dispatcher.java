package app.filetask;

import android.os.Handler;

import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Decision timers, one per group: while network units are asked for ads, a group's decision may
 * wait at most the decision timeout; then (or when completeDecision ends it early) the timeout
 * listener gets the request. Timers run on the handler's thread.
 */
public class Dispatcher {
    private final Map<String, Runnable> timers = new HashMap<String, Runnable>();
    private Handler handler;
    private TimeoutListener timeoutListener;
    private long decisionTimeout = 1000;
    private boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDecisionTimeout(long decisionTimeout) {
        this.decisionTimeout = decisionTimeout;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.timeoutListener = listener;
    }

    public synchronized boolean isRunning(String groupName) {
        return timers.containsKey(groupName);
    }

    public boolean hasPendingDecision(String groupName) {
        return isRunning(groupName);
    }

    /**
     * Starts the group's timer unless one runs already.
     */
    public synchronized void startTimer(final InternalRequestInfo request) {
        final String group = request.getGroupName();
        if (handler == null || timers.containsKey(group)) {
            return;
        }
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                fire(group, request);
            }
        };
        timers.put(group, timer);
        handler.postDelayed(timer, decisionTimeout);
        if (debug) {
            Logger.logDebug("decision timer for %s: %d ms", group, decisionTimeout);
        }
    }

    public synchronized void stopTimer(InternalRequestInfo request) {
        Runnable timer = timers.remove(request.getGroupName());
        if (timer != null && handler != null) {
            handler.removeCallbacks(timer);
        }
    }

    /**
     * Ends the group's wait now, as if its timer had run out.
     */
    public void completeDecision(InternalRequestInfo request) {
        Runnable timer;
        synchronized (this) {
            timer = timers.remove(request.getGroupName());
            if (timer != null && handler != null) {
                handler.removeCallbacks(timer);
            }
        }
        if (timer == null) {
            return;
        }
        fire(request.getGroupName(), request);
    }

    private void fire(String group, InternalRequestInfo request) {
        synchronized (this) {
            timers.remove(group);
        }
        if (timeoutListener != null) {
            timeoutListener.onTimeout(request);
        }
    }
}
