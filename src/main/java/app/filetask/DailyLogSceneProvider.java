package app.filetask;

/**
 * The daily summary of the file log (type 55), shown as a log notification.
 */
public class DailyLogSceneProvider extends LogSceneProvider {

    @Override
    public boolean supportsType(int type) {
        return type == 55;
    }
}
