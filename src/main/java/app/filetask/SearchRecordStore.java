/*
 * Keeps search history through the provider's code-8 URI, with a ts timestamp on each row.
 * saveRecord is the write path: it looks the text up with queryRecordId, then either updates its
 * timestamp or inserts a new row. Before inserting, it drops the oldest row when the store is at
 * SearchSettings.getMaxRecords. Reads return newest first, limited to 6 for recent records and 2
 * for keyword search. Exceptions are logged and swallowed, so failures show up as empty lists, -1
 * or no change.
 */
package app.filetask;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordStore {
    static final String TAG = SearchRecordStore.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static SearchRecordStore instance = null;
    private Context context;

    private SearchRecordStore(Context context) {
        this.context = context;
    }

    public static SearchRecordStore getInstance(Context context) {
        synchronized (SearchRecordStore.class) {
            if (instance == null) {
                // Built with the application context of the first caller; later contexts are
                // ignored.
                instance = new SearchRecordStore(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Returns all records, newest first. Only content is read, and each SearchRecord gets 0 as its
     * second argument.
     */
    private List<SearchRecord> readRecords(){
        Cursor cursor = null;
        List<SearchRecord> records = new ArrayList<SearchRecord>();
        try {
            Uri uri = SearchCacheProvider.getContentUri(context, 8);
            String[] projection = {
                    "content"
            };

            String order = "ts desc";
            cursor = this.context.getContentResolver().query(uri, projection,
                    null, null, order);

            while (cursor != null && cursor.moveToNext()){
                records.add(new SearchRecord(cursor.getString(0), 0));
            }
        } catch (Exception e) {
            if (SilentLog.isDebug()) {
                SilentLog.logError(TAG, "getSearchRecord failed: ", e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return records;
    }

    public int queryRecordId(String content){
        Cursor cursor = null;
        try {
            Uri uri = SearchCacheProvider.getContentUri(this.context, 8);
            String[] projection = new String[] {
                    "rowid"
            };
            // No wildcards are added here. SQLite LIKE ignores ASCII case, so "Cat" finds "cat",
            // and % or _ inside content still act as wildcards.
            String selection = "content like ? ";
            String[] selectionArgs = new String[] {
                    content
            };
            cursor = this.context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            // Returns the rowid of the first matching row, in unspecified order, or -1 when
            // nothing matches or the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }catch (Exception e){
            SilentLog.logError(TAG, "querySearchRecord failed: ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return -1;
    }

    public List<SearchRecord> getRecentRecords(){
        Cursor cursor = null;
        List<SearchRecord> records = new ArrayList<SearchRecord>();
        try {
            Uri uri = SearchCacheProvider.getContentUri(context, 8);
            String[] projection = {
                    "content"
            };

            // The provider passes this as the ORDER BY text, so the LIMIT clause rides along and
            // caps the result at 6 rows.
            String orderSql = "ts desc LIMIT 6 OFFSET 0";
            cursor = context.getContentResolver().query(uri, projection,
                    null, null, orderSql);

            while (cursor != null && cursor.moveToNext()){
                records.add(new SearchRecord(cursor.getString(0), 0));
            }
        } catch (Exception e) {
            if (SilentLog.isDebug()) {
                SilentLog.logError(TAG, "getSearchRecord failed: ", e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A non-empty result gets one extra SearchRecord with empty content at the end, so up to 7
        // entries come back; an empty result stays empty.
        if(records.size() > 0){
            records.add(new SearchRecord("",0));
        }
        return records;
    }

    public List<SearchRecord> searchRecords(String keyword){
        Cursor cursor = null;
        List<SearchRecord> records = new ArrayList<SearchRecord>();
        // Wrapping the keyword in % makes this a substring match; a null keyword becomes the text
        // "%null%".
        String key = "%"+keyword+"%";
        try {
            Uri uri = SearchCacheProvider.getContentUri(context, 8);
            String[] projection = {
                    "content"
            };
            String whereClause = "content like ?";
            String[] whereArgs = {
                    key
            };
            // Returns at most the 2 newest matches.
            String orderSql = "ts desc LIMIT 2 OFFSET 0";
            cursor = context.getContentResolver().query(uri, projection,
                    whereClause, whereArgs, orderSql);

            while (cursor != null && cursor.moveToNext()){
                records.add(new SearchRecord(cursor.getString(0), 0));
            }
        } catch (Exception e) {
            if (SilentLog.isDebug()) {
                SilentLog.logError(TAG, "getSearchRecord failed: ", e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return records;
    }

    public void clearRecords(){
        try {
            Uri uri = SearchCacheProvider.getContentUri(context, 8);
            // No selection is given, so every row is deleted.
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            SilentLog.logError(TAG, "mDatabase removeValidClickRecord() del exception: ", e);
        }
    }

    public void saveRecord(String content){
        ContentValues values = new ContentValues();
        values.put("content", content);
        // ts is set on both paths, so an update moves an existing text to the front of the
        // newest-first order.
        values.put("ts", System.currentTimeMillis());
        try {
            int recordId = queryRecordId(content);
            if(recordId == -1) {
                int maxRecordCount = SearchSettings.getMaxRecords(context);
                List<SearchRecord> records = readRecords();
                int currentCount = records.size();
                SilentLog.logInfo(TAG,"currentCount ---> "+currentCount);
                // Eviction happens only when the count equals the limit exactly. With a limit of 5
                // and 5 rows, the last entry of the newest-first list (the oldest) is removed
                // before inserting, keeping 5 rows. A count already above the limit evicts
                // nothing, and a limit of 0 or less means no cap.
                if(maxRecordCount>0 && currentCount == maxRecordCount){
                    SearchRecord lastRecord = records.get(currentCount - 1);
                    removeRecord(lastRecord.getContent());
                }
                Uri uri = SearchCacheProvider.getContentUri(context, 8);
                context.getContentResolver().insert(uri, values);
            }else {
                Uri uri = SearchCacheProvider.getContentUri(context, 8);
                String where = "content like ?";
                // Uses the same LIKE match as queryRecordId, so every row that matches gets the
                // new content and ts.
                context.getContentResolver().update(uri, values, where, new String[]{content});
            }
        } catch (Exception e) {
            SilentLog.logError(TAG, "updateSearchRecord failed: ", e);
        }

    }

    public void removeRecord(String content){
        try {
            Uri uri = SearchCacheProvider.getContentUri(context, 8);
            // Exact equality, unlike the LIKE matching used elsewhere; every row with this content
            // is deleted.
            String whereClause = "content=?";
            String[] whereArgs = {
                    content
            };
            context.getContentResolver().delete(uri, whereClause, whereArgs);
        } catch (Exception e) {
            SilentLog.logError(TAG, "mDatabase removeValidClickRecord() del exception: ", e);
        }
    }

}
