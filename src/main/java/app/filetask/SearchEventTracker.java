package app.filetask;

/**
 * The search module's events, handed to the app's event tracker under the "search" category.
 */
public class SearchEventTracker {
    public static void track(String event) {
        EventTracker.getInstance().logEvent("search", event, false);
    }
}
