package app.filetask;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class SearchCacheProvider extends ContentProvider{

    /**
     * Static, so every instance and thread waits on the same monitor for code 8. It covers the
     * database call only, not later reads of a returned cursor.
     */
    private final static Object lock = new Object();

    private static Uri baseUri = null;
    private static Uri burdenUri = null;
    private Context context = null;
    /**
     * Built in onCreate, and used by getMatchCode and getType, so both depend on onCreate having
     * run.
     */
    private static UriMatcher matcher = null;
    private SearchRecordDatabaseHelper dbHelper = null;
    private int getMatchCode(Uri uri) {
        // null and Uri.EMPTY, which getContentUri returns for unknown codes, map to -1, as does
        // any URI the matcher does not know.
        if (uri != null && Uri.EMPTY != uri) {
            return matcher.match(uri);
        }
        return -1;
    }
    /**
     * Besides returning the matcher, this resets both static URIs for this authority.
     */
    private static UriMatcher buildUriMatcher(String auth) {
        baseUri = Uri.parse("content://" + auth);
        burdenUri = Uri.withAppendedPath(baseUri, "searchRecord");
        final UriMatcher uri = new UriMatcher(-1);
        uri.addURI(auth, "searchRecord", 8);
        return uri;
    }

    /**
     * Fills the static URIs lazily from the package name. Only code 8 yields a real URI; any other
     * code gives Uri.EMPTY.
     */
    public static Uri getContentUri(Context context, int matchCode) {
        Uri uri = Uri.EMPTY;
        if (null == baseUri) {
            String auth;
            auth = context.getPackageName() + ".SearchCacheProvider";
            baseUri = Uri.parse("content://" + auth);
        }

        if (null == burdenUri) {
            burdenUri = Uri.withAppendedPath(baseUri, "searchRecord");
        }
        switch (matchCode) {
            case 8: {
                uri = burdenUri;
                break;
            }
        }
        return uri;
    }

    /**
     * Unknown codes give null as the table name.
     */
    private String getTableName(int code) {
        String table = null;
        switch (code) {
            case 8: {
                table = SearchRecordDatabaseHelper.TABLE_SEARCH;
                break;
            }
        }
        return table;
    }

    private void initUriMatcher(Context context) {
        final String pkg = context.getPackageName();
        String auth = pkg + ".SearchCacheProvider";
        matcher = buildUriMatcher(auth);
    }
    /**
     * For code 8, a failed open deletes search_record.db and retries once, losing the stored
     * records; a second failure is thrown to the caller. Code 8 runs on into case 9's break, and
     * code 9 yields null.
     */
    private SQLiteDatabase getDatabase(Context context, int matchCode) {
        SQLiteDatabase db = null;
        switch (matchCode) {
            case 8: {
                if(dbHelper == null){
                    dbHelper = new SearchRecordDatabaseHelper(context);
                }

                try {
                    db = dbHelper.getWritableDatabase();
                }catch (Exception ex){
                    context.deleteDatabase(SearchRecordDatabaseHelper.DATABASE_NAME);
                    db = dbHelper.getWritableDatabase();
                }

            }
            case 9: {
                break;
            }
        }
        return db;
    }
    /**
     * Only code 8 has a lock. The matcher registers no other code, so the CRUD methods never reach
     * the null case.
     */
    private Object getLock(int matchCode) {
        Object lock = null;
        switch (matchCode) {
            case 8: {
                lock = SearchCacheProvider.lock;
                break;
            }
            case 9: {
                break;
            }
        }
        return lock;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = this.getMatchCode(uri);
        // Only code 8 can pass this range check, since the matcher yields either 8 or -1.
        if (code > 0 && code <= 9) {
            Object lock = getLock(code);
            synchronized (lock) {
                SQLiteDatabase db =  getDatabase(this.getContext(), code);
                String table = getTableName(code);
                return db.delete(table, selection, selectionArgs);
            }
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        String type = "vnd.android.cursor.dir/unkown";
        int code = matcher.match(uri);
        switch (code) {
            case 8: {
                type = "vnd.android.cursor.dir/searchRecord";
                break;
            }
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = this.getMatchCode(uri);
        if (code > 0 && code <= 9) {
            Object lock = getLock(code);
            synchronized (lock) {
                SQLiteDatabase db = this.getDatabase(this.getContext(), code);
                String table = this.getTableName(code);
                // The row id from insert is discarded; the caller gets back the URI it passed in,
                // not one for the new row.
                db.insert(table, null, values);
                return uri;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; the database itself opens lazily on the
        // first call.
        this.context = getContext();
        this.initUriMatcher(this.context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = this.getMatchCode(uri);
        if (code > 0 && code <= 9) {
            Object lock = getLock(code);

            synchronized (lock) {
                SQLiteDatabase db = this.getDatabase(this.getContext(), code);
                String table = this.getTableName(code);
                // The cursor is returned still open, and the caller reads it after the lock has
                // been released.
                return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = this.getMatchCode(uri);
        if (code > 0 && code <= 9) {
            Object lock = getLock(code);

            synchronized (lock) {
                SQLiteDatabase db = this.getDatabase(this.getContext(), code);
                String table = getTableName(code);
                return db.update(table, values, selection, selectionArgs);
            }
        }
        return -1;
    }

}
