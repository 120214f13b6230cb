package app.filetask;

/**
 * The log's summary notifications (new apps' files, space taken): the sources that a log page
 * opened from them names.
 */
public class LogSummaryNotification {
    public static final String INPUT_APP_SUMMARY = "app_summary";
    public static final String INPUT_SPACE_SUMMARY = "space_summary";
}
