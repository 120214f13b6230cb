package app.filetask;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.util.SizeFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsReader {
    /**
     * View IDs 1 to 7 and 100 map to view names; any other ID makes getStatistics return (0, 0)
     * without querying.
     */
    private final HashMap<Integer, String> viewNames;
    private final DatabaseHelper database;
    private final AtomicBoolean closed;

    public StatisticsReader() {
        this.database = DatabaseHelper.getInstance();
        this.database.open();
        this.closed = new AtomicBoolean(false);
        this.viewNames = new HashMap<Integer, String>();
        this.viewNames.put(6, "apkview");
        this.viewNames.put(1, "imageview");
        this.viewNames.put(2, "audioview");
        this.viewNames.put(3, "videoview");
        this.viewNames.put(4, "textview");
        this.viewNames.put(5, "zipview");
        this.viewNames.put(7, "encryptview");
        this.viewNames.put(100, "genericview");
    }

    /**
     * Each volume contributes (sizes[0] - sizes[1]) * sizes[2]; for example {1000, 400, 4096}
     * gives 600 * 4096 = 2,457,600. Paths that are neither the all-storage path nor absolute
     * return 0, and so do empty paths.
     */
    public static long getFilesystemOccupancy(final String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }

        long occupancy = 0;
        if (FileUtils.isAllStoragePath(path)) {
            for (final String p : FileIndex.getStoragePaths()) {
                final long[] sizes = SizeFormatter.getBlockInfo(p);
                occupancy += (sizes[0] - sizes[1]) * sizes[2];
            }
        } else if (path.startsWith("/")) {
            final long[] sizes = SizeFormatter.getBlockInfo(path);
            occupancy += (sizes[0] - sizes[1]) * sizes[2];
        }
        AppLog.info("jqp", "getFilesystemOccupancy: " + occupancy + "|path:" + path);
        return occupancy;
    }

    /**
     * Returns (0, 0) when the cursor is null, has no row, or the query throws; the exception is
     * logged and the cursor is always closed.
     */
    private Pair<Integer, Long> queryStatistics(String name, String selection) {
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        int count = 0;
        long size = 0;

        try {
            cursor = this.database.query(name, new String[]{"count(*)", "sum(size)"}, selection, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                size = cursor.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long endTime = System.currentTimeMillis();
        AppLog.info("StatisticsReader", "query:" + name + ", " + count + "|" + size + ":" + (endTime - startTime) + " ms");
        return new Pair<Integer, Long>(count, size);
    }

    public Pair<Integer, Long> getStatistics(int viewID) {
        return getStatistics(viewID, null);
    }

    /**
     * The selection is passed as the WHERE clause with no bind arguments, so it must be complete
     * SQL.
     */
    public Pair<Integer, Long> getStatistics(int viewID, String selection) {
        final String name = this.viewNames.get(viewID);
        if (TextUtils.isEmpty(name)) {
            return new Pair<Integer, Long>(0, 0L);
        }

        return queryStatistics(name, selection);
    }

    /**
     * compareAndSet lets only the first caller close the database, even if several threads call at
     * once.
     */
    public void close() {
        if (this.closed.compareAndSet(false, true)) {
            this.database.close();
        }
    }

    public Pair<Integer, Long> getGenericStatistics() {
        return getGenericStatistics(null);
    }

    /**
     * ID 100 maps to genericview.
     */
    public Pair<Integer, Long> getGenericStatistics(String selection) {
        return queryStatistics(this.viewNames.get(100), selection);
    }

    /**
     * Without a selection the query reads the base tables; with one it reads the views and appends
     * the same selection to all eight subqueries, so that text must be valid for every view. Each
     * row's first column is its label, and onRow stores it as the key with (count, size) as the
     * value.
     */
    public Map<String, Pair<Integer, Long>> getAllMediaStatistics(String selection) {
        AppLog.info("StatisticsReader", "getAllMedia");
        long startTime = System.currentTimeMillis();
        final Map<String, Pair<Integer, Long>> result = new HashMap<String, Pair<Integer, Long>>();
        DatabaseHelper.CursorCallback callback = new DatabaseHelper.CursorCallback() {

            @Override
            public void onStart(Cursor cursor) {
            }

            @Override
            public void onRow(Cursor cursor) {
                String header = cursor.getString(0);
                Pair<Integer, Long> statisticsValue = new Pair<Integer, Long>(
                        cursor.getInt(1), cursor.getLong(2));
                result.put(header, statisticsValue);
                AppLog.info("StatisticsReader", "header name:" + header);
            }
        };
        StringBuilder b = new StringBuilder();
        if (TextUtils.isEmpty(selection)) {
            b.append("select 'pic://', count(*), sum(size) from image")
                    .append(" union select 'apk://', count(*), sum(size) from apk")
                    .append(" union select 'music://', count(*), sum(size) from audio")
                    .append(" union select 'book://', count(*), sum(size) from text")
                    .append(" union select 'file://', count(*), sum(size) from generic")
                    .append(" union select 'cmpn://', count(*), sum(size) from zip")
                    .append(" union select 'encrypt://', count(*), sum(size) from encrypt")
                    .append(" union select 'video://', count(*), sum(size) from video");
        } else {
            b.append("select 'pic://', count(*), sum(size) from imageview where ").append(selection)
                    .append(" union select 'apk://', count(*), sum(size) from apkview where ").append(selection)
                    .append(" union select 'music://', count(*), sum(size) from audioview where ").append(selection)
                    .append(" union select 'book://', count(*), sum(size) from textview where ").append(selection)
                    .append(" union select 'file://', count(*), sum(size) from genericview where ").append(selection)
                    .append(" union select 'cmpn://', count(*), sum(size) from zipview where ").append(selection)
                    .append(" union select 'encrypt://', count(*), sum(size) from encryptview where ").append(selection)
                    .append(" union select 'video://', count(*), sum(size) from videoview where ").append(selection);
        }
        String query = b.toString();
        this.database.rawQuery(callback, query, new String[0]);
        long endTime = System.currentTimeMillis();
        AppLog.info("StatisticsReader", "all media statistics ms:" + (endTime - startTime));
        return result;
    }
}
