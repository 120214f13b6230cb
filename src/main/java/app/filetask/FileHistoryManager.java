package app.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileTypeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The LAN transfer's history, kept in a small database: each file received from (or sent to)
 * another device, with its kind (1 apps, 2 pictures, 3 music, 4 videos, 5 other files). The send
 * page lists it grouped by day and device, newest first, and counts each kind's new files; it
 * hears of each new record through its listener.
 */
public class FileHistoryManager {

    public static final int RECEIVED = 0;
    public static final int SENT = 1;

    public interface FileHistoryListener {
        void onHistoryChanged();
    }

    private static FileHistoryManager instance;

    private final SQLiteOpenHelper helper;
    private FileHistoryListener listener;

    private FileHistoryManager(Context context) {
        this.helper = new SQLiteOpenHelper(context, "transfer_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time INTEGER,"
                        + " device TEXT, direction INTEGER, category INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized FileHistoryManager getInstance() {
        if (instance == null) {
            instance = new FileHistoryManager(FexApplication.getInstance());
        }
        return instance;
    }

    /**
     * The kind of a file, by its name.
     */
    public static int getCategory(String path) {
        if (FileTypeUtils.isApkFile(path)) {
            return 1;
        } else if (FileTypeUtils.isImage(path)) {
            return 2;
        } else if (FileTypeUtils.isAudio(path)) {
            return 3;
        } else if (FileTypeUtils.isVideo(path)) {
            return 4;
        }
        return 5;
    }

    /**
     * A file went to or came from the device: the history holds it from now on.
     */
    public void addRecord(String path, String deviceName, int direction) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", System.currentTimeMillis());
        values.put("device", deviceName);
        values.put("direction", direction);
        values.put("category", getCategory(path));
        this.helper.getWritableDatabase().insert("history", null, values);
        AppState.getInstance().putBoolean("has_transfer_history", true);
        FileHistoryListener listener = this.listener;
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    public List<HistoryRecord> getRecordsByCategory(int category) {
        return query("category = ?", new String[]{String.valueOf(category)});
    }

    /**
     * The records by day and device, newest first; each key is "day_device", so the text before
     * its first "_" is the day.
     */
    public Map<String, List<HistoryRecord>> getGroupedRecords() {
        Map<String, List<HistoryRecord>> groups = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (HistoryRecord record : query(null, null)) {
            String key = day.format(new Date(record.time)) + "_" + record.deviceName;
            List<HistoryRecord> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(record);
        }
        return groups;
    }

    /**
     * For each kind, the number of its files that came after the time given for it.
     */
    public Map<Integer, Integer> countNewFiles(Map<Integer, Long> categoryTimes) {
        Map<Integer, Integer> counts = new HashMap<>();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        for (Map.Entry<Integer, Long> entry : categoryTimes.entrySet()) {
            counts.put(entry.getKey(), (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM history WHERE category = ? AND time > ?",
                    new String[]{String.valueOf(entry.getKey()), String.valueOf(entry.getValue())}));
        }
        return counts;
    }

    public void setListener(FileHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * The page that listened is gone: the listener and the database go, the next use opens them anew.
     */
    public synchronized void release() {
        this.listener = null;
        this.helper.close();
        if (instance == this) {
            instance = null;
        }
    }

    private List<HistoryRecord> query(String selection, String[] args) {
        List<HistoryRecord> records = new ArrayList<>();
        Cursor cursor = this.helper.getReadableDatabase().query("history", new String[]{"path", "time", "device", "direction"},
                selection, args, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                HistoryRecord record = new HistoryRecord();
                record.path = cursor.getString(0);
                record.time = cursor.getLong(1);
                record.deviceName = cursor.getString(2);
                record.direction = cursor.getInt(3);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
