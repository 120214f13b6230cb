package com.pelvorix.android.pop.app.log;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-file log: who listens to its changes.
 */
public class LogManager {

    public static abstract class Listener {
        // The log got new entries or lost some.
        public void onChanged() {
        }
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();

    public static synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyChanged() {
        List<Listener> copy;
        synchronized (LogManager.class) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onChanged();
        }
    }
}
