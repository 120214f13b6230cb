package app.filetask;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts of the files added to the device's storage, by file type (FileTypeUtils), from the media
 * store; listeners hear when the media store changes.
 */
public class AnalyticsClient {

    public interface ChangeListener {
        void onChanged();
    }

    // The callers' key for the files of every type (the file log's count).
    public static final int ALL_FILES = 20165;

    private static AnalyticsClient instance;
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private long scanStart = 0;
    private ContentObserver observer;

    public static synchronized AnalyticsClient getInstance() {
        if (instance == null) {
            instance = new AnalyticsClient();
        }
        return instance;
    }

    /**
     * A scan of the file index starts; endScan reports how long it took.
     */
    public void beginScan() {
        scanStart = System.currentTimeMillis();
    }

    public void endScan() {
        StatisticsManager.getInstance().reportEvent("scan", String.valueOf(System.currentTimeMillis() - scanStart));
    }

    public synchronized void addListener(ChangeListener listener) {
        if (observer == null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    List<ChangeListener> copy;
                    synchronized (AnalyticsClient.this) {
                        copy = new ArrayList<ChangeListener>(listeners);
                    }
                    for (ChangeListener each : copy) {
                        each.onChanged();
                    }
                }
            };
            FexApplication.getInstance().getContentResolver().registerContentObserver(files(), true, observer);
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private static Uri files() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * For each file type (or ALL_FILES) the number of files added since its time (milliseconds);
     * hidden files count only when they are shown. A type with none is left out.
     */
    public Map<Integer, Integer> queryNewCounts(Map<Integer, Long> since, boolean showHidden) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        long earliest = Long.MAX_VALUE;
        for (Long time : since.values()) {
            earliest = Math.min(earliest, time);
        }
        Cursor cursor = null;
        try {
            cursor = FexApplication.getInstance().getContentResolver().query(files(),
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED},
                    MediaStore.MediaColumns.DATE_ADDED + ">=?", new String[]{String.valueOf(earliest / 1000)}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || (!showHidden && FileUtils.getFileName(path).startsWith("."))) {
                    continue;
                }
                for (int type : new int[]{FileTypeUtils.getFileType(path), ALL_FILES}) {
                    Long time = since.get(type);
                    if (time != null && cursor.getLong(1) * 1000 >= time) {
                        Integer count = counts.get(type);
                        counts.put(type, count == null ? 1 : count + 1);
                    }
                }
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * As queryNewCounts for files not hidden, counting only the files added after viewedTime too
     * (the storage notification's badge: new files since the file log was last seen).
     */
    public Map<Integer, Integer> queryCounts(Map<Integer, Long> since, long viewedTime) {
        Map<Integer, Long> after = new HashMap<Integer, Long>();
        for (Map.Entry<Integer, Long> entry : since.entrySet()) {
            after.put(entry.getKey(), Math.max(entry.getValue(), viewedTime));
        }
        return queryNewCounts(after, false);
    }
}