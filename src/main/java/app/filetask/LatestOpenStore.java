/*
 * Records and reads file-open history in the latestOpen table through one eagerly created shared
 * instance. recordOpen writes a row in the background on the TaskExecutor, while queryOpenRecords
 * reads rows synchronously on the caller's thread.
 */
package app.filetask;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.pelvorix.android.util.FileUtils;

import java.util.LinkedList;
import java.util.List;

public class LatestOpenStore {
    private static LatestOpenStore instance = new LatestOpenStore();
    private final DatabaseHelper database = DatabaseHelper.getInstance();

    private LatestOpenStore() {
    }

    public static LatestOpenStore getInstance() {
        return instance;
    }

    public final List<Pair<String, Long>> queryOpenRecords(int type, Long[] openTimeIntervalInMills) {
        StringBuilder conditionBuilder = new StringBuilder();
        conditionBuilder.append("category").append('=').append(type);
        // The array needs at least two slots, and a null slot drops that bound. The lower bound is
        // exclusive and the upper inclusive: type 3 with {1000, null} yields "category=3 AND
        // timestamp>1000".
        if (openTimeIntervalInMills[0] != null) {
            conditionBuilder.append(" AND ").append("timestamp").append('>').append(openTimeIntervalInMills[0]);
        }
        if (openTimeIntervalInMills[1] != null) {
            conditionBuilder.append(" AND ").append("timestamp").append("<=").append(openTimeIntervalInMills[1]);
        }
        final String _condition = conditionBuilder.toString();
        final List<Pair<String, Long>> results = new LinkedList();
        // Results come back as path/timestamp pairs, newest first.
        database.query(new DatabaseHelper.CursorCallback() {
            @Override
            public void onStart(Cursor allFiles) {

            }

            @Override
            public void onRow(Cursor cursor) {
                Pair<String, Long> l = new Pair(cursor.getString(0), cursor.getLong(1));
                results.add(l);
            }
        }, "latestOpen", new String[]{"path", "timestamp"}, _condition, "timestamp DESC");
        return results;
    }

    public final void recordOpen(final String _path) {
        String _suffix = FileUtils.getFileSuffix(_path);
        // The category is worked out from the path and its suffix before posting, so only the
        // insert runs on the executor.
        final int _category = PathUtil.categoryOf(_path, _suffix);
        // Paths whose category is 100 are not recorded.
        if (_category != 100) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The timestamp is taken when the task runs, not when recordOpen was called,
                    // and the path is normalized before it is stored.
                    long _curTime = System.currentTimeMillis();
                    ContentValues value = new ContentValues();
                    value.put("path", FileUtils.normalizePath(_path));
                    value.put("timestamp", Long.valueOf(_curTime));
                    value.put("category", Integer.valueOf(_category));
                    LatestOpenStore.this.database.insert("latestOpen", value);
                }
            };
            TaskExecutor.getInstance().submit(r);
        }
    }
}
