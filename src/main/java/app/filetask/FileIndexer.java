package app.filetask;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.log.LogController;
import com.pelvorix.android.pop.app.log.LogManager;
import com.pelvorix.android.util.FileTypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the files newly added to the storage (from the media store), of the kinds the user asked
 * to hear of, for the new-file log; with auto update it looks again whenever the media store
 * changes. Also keeps the new-file switches (floating bubble, notification bar).
 */
public class FileIndexer implements AnalyticsClient.ChangeListener {
    private static FileIndexer instance;
    private final List<String> newFiles = new ArrayList<String>();
    private Set<Integer> fileTypes;
    private boolean largeFiles;
    private List<String> apps;

    public static synchronized FileIndexer getInstance() {
        if (instance == null) {
            instance = new FileIndexer();
        }
        return instance;
    }

    // The log's files outlive the app's process: kept in the settings, one a line, newest first.
    private FileIndexer() {
        String saved = AppState.getInstance().getString("new_files", "");
        newFiles.addAll(saved.isEmpty() ? new ArrayList<String>() : java.util.Arrays.asList(saved.split("\n")));
    }

    private void saveNewFiles() {
        AppState.getInstance().putString("new_files", android.text.TextUtils.join("\n", newFiles));
    }

    public boolean isNotificationSupported() {
        return true;
    }

    // The floating new-file bubble.
    public void setNotifyEnabled(boolean enabled) {
        AppState.getInstance().putBoolean("new_file_notify_enabled", enabled);
        AppState.getInstance().putBoolean("new_file_float_enabled", enabled);
    }

    public void setNotificationEnabled(boolean enabled) {
        AppState.getInstance().putBoolean("new_file_notification_enabled", enabled);
    }

    // With auto update on it looks now and again whenever the media store changes.
    public void setAutoUpdate(boolean autoUpdate) {
        AnalyticsClient.getInstance().removeListener(this);
        if (autoUpdate) {
            AnalyticsClient.getInstance().addListener(this);
            update();
        }
    }

    @Override
    public void onChanged() {
        update();
    }

    // The kinds chosen for the bubble and for the notification bar ("img", "video", "music", "doc", "apk", "zip",
    // and "1MB": any file of at least 1 MB); until saved, the kinds that each one's dialog shows ticked. Also the apps
    // chosen (null: all), whose files are those in a folder named after the app's package.
    public synchronized void reloadFileTypes() {
        Set<String> chosen = new HashSet<String>();
        String[][] defaults = {{"img", "music", "video", "doc", "apk", "zip"}, {"img", "apk", "1MB"}};
        String[] keys = {"new_file_notify_setting", "new_file_notificationbar_setting"};
        for (int i = 0; i < keys.length; i++) {
            Set<String> set = AppState.getInstance().getStringSet(keys[i]);
            chosen.addAll(set == null ? java.util.Arrays.asList(defaults[i]) : set);
        }
        largeFiles = chosen.contains("1MB");
        Set<String> chosenApps = AppState.getInstance().getStringSet("new_file_apk_from_setting");
        apps = chosenApps == null ? null : new ArrayList<String>(chosenApps);
        fileTypes = new HashSet<Integer>();
        String[] names = {"img", "music", "video", "doc", "doc", "apk", "zip", "zip"};
        int[] types = {FileTypeUtils.IMAGE, FileTypeUtils.AUDIO, FileTypeUtils.VIDEO, FileTypeUtils.DOCUMENT, FileTypeUtils.TEXT, FileTypeUtils.APK, FileTypeUtils.ARCHIVE, FileTypeUtils.ZIP};
        for (int i = 0; i < names.length; i++) {
            if (chosen.contains(names[i])) {
                fileTypes.add(types[i]);
            }
        }
    }

    // Starts over: what is on the storage now is not new.
    public synchronized void rebuild() {
        newFiles.clear();
        saveNewFiles();
        AppState.getInstance().updateLastScanTime();
        reloadFileTypes();
        LogManager.notifyChanged();
    }

    // Looks for the files added since the last look, of the kinds chosen now.
    public void update() {
        long since = AppState.getInstance().getLastScanTime();
        AppState.getInstance().updateLastScanTime();
        List<String> found = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = FexApplication.getInstance().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATE_ADDED + ">=?",
                    new String[]{String.valueOf(since / 1000)}, null);
            synchronized (this) {
                reloadFileTypes();
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && (fileTypes.contains(FileTypeUtils.getFileType(path)) || largeFiles && new java.io.File(path).length() >= 1024 * 1024)
                            && LogController.accept(path, 2, null, apps) && !newFiles.contains(path)) {
                        found.add(path);
                    }
                }
                newFiles.addAll(0, found);
                saveNewFiles();
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!found.isEmpty()) {
            LogManager.notifyChanged();
        }
    }

    public synchronized List<String> getNewFiles() {
        return new ArrayList<String>(newFiles);
    }
}
