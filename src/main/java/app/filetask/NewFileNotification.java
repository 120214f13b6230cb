package app.filetask;

/**
 * The notification of new files: the source that a log page opened from it names.
 */
public class NewFileNotification {
    public static final String INPUT_TYPE = "new_file_notification";
}
