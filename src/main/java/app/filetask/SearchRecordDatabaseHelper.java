/*
 * Creates and opens search_record.db at version 1, holding the record table that the search-record
 * provider reads and writes.
 */
package app.filetask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchRecordDatabaseHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "search_record.db";
    private final static int DATABASE_VERSION = 1;
    public final static String TABLE_SEARCH = "record";
    public SearchRecordDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ts holds the save time in milliseconds and content holds the search text. _id uses
        // AUTOINCREMENT, so ids are not reused after deletes.
        String tableSql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SEARCH + "(" + "_id INTEGER primary key autoincrement,"
                + "ts INTEGER,"
                + "content BLOB" + ");";
        db.execSQL(tableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade;
        // rerunning onCreate changes nothing when the table already exists.
        onCreate(db);
    }
}
