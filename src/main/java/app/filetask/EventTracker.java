/*
 * Exposes one eagerly created shared instance whose start, stop and event-logging methods all have
 * empty bodies, so every call returns without recording anything.
 */
package app.filetask;

public class EventTracker {

    private static EventTracker instance = new EventTracker();


    public static EventTracker getInstance() {
        return instance;
    }

    public void start() {
    }

    public void stop() {
    }

    public void logEvent(String category, String action, boolean checkConfig) {
    }

    public void logEventOnce(String category, String action, boolean checkConfig) {
    }
}
