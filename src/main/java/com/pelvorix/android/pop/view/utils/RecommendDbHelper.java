package com.pelvorix.android.pop.view.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TaskExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide helper for "openRecomm.db" (schema version 1), holding one table, openRecCount,
 * that records per-app open counts keyed by activity and file extension.
 */
public class RecommendDbHelper extends SQLiteOpenHelper {

  /**
   * Built eagerly when the class loads, so FexApplication.getInstance() must already return a
   * context by then.
   */
  private static RecommendDbHelper instance = new RecommendDbHelper();
  private final AtomicInteger openCount = new AtomicInteger();

  private SQLiteDatabase database;

  private RecommendDbHelper() {
    this(FexApplication.getInstance());
  }

  private RecommendDbHelper(Context context) {
    super(context, "openRecomm.db", null, 1);
  }

  public static RecommendDbHelper getInstance() {
    return instance;
  }

  /**
   * Returns null if the query yields no cursor. Rows are keyed by activityName, so two packages
   * sharing an activity name collapse to whichever row comes last.
   */
  public Map<String, RecommendRecord> queryByExtension(String extension) {
    Cursor cursor = null;
    Map<String, RecommendRecord> map = null;
    try {
      openDatabase();

      // The extension is embedded as a quoted SQL literal; a quote inside it cannot end the
      // clause.
      String where = "extension=" + DatabaseUtils.sqlEscapeString(extension);
      cursor = database.query(true, "openRecCount",
          new String[]{"pkgName", "activityName", "extension", "count", "lastTime"}, where, null,
          null, null, null, null);
      if (cursor == null) {
        return null;
      }

      map = new HashMap<>();
      while (cursor.moveToNext()) {
        String packageName = cursor
            .getString(cursor.getColumnIndex("pkgName"));
        String activityName = cursor
            .getString(cursor.getColumnIndex("activityName"));
        int count = cursor
            .getInt(cursor.getColumnIndex("count"));
        long time = cursor
            .getLong(cursor.getColumnIndex("lastTime"));
        map.put(activityName,
            new RecommendRecord(packageName, activityName, extension, count, time));
      }
      return map;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    // On failure, whatever was read before the error is returned
    return map;
  }

  public void saveRecord(final String packageName,
      final String activityName, final String extension, final int count) {
    // Runs asynchronously, so the row may not be written yet when this returns. lastTime is taken
    // when the task runs, not when it was queued.
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        openDatabase();

        long lastTime = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("pkgName", packageName);
        values.put("activityName", activityName);
        values.put("extension", extension);
        values.put("count", count);
        values.put("lastTime", lastTime);

        database.replace("openRecCount", null, values);

        StringBuilder where = new StringBuilder();
        where.append("activityName=").append(DatabaseUtils.sqlEscapeString(activityName))
            .append(" and ");
        where.append("extension=").append(DatabaseUtils.sqlEscapeString(extension));

        int affectRows = database.update("openRecCount", values, where.toString(), null);
        if (affectRows <= 0) {
          database.insert("openRecCount", null, values);
        }

        closeDatabase();
      }
    });
  }

  // Reference-counted open: only the first caller opens the database
  public void openDatabase() {
    synchronized (this) {
      try {
        // Only the first concurrent user opens the database; later users share the same handle
        // until the count drops back to zero.
        if (openCount.incrementAndGet() == 1) {
          database = instance.getWritableDatabase();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // Reference-counted close: the database is closed when the last user releases it
  public void closeDatabase() {
    synchronized (this) {
      try {
        if (openCount.decrementAndGet() == 0 && database != null) {
          database.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // _id is the only key; the schema does not make activityName plus extension unique.
    db.execSQL("CREATE TABLE IF NOT EXISTS openRecCount(_id INTEGER primary key autoincrement,"
        + "pkgName TEXT NOT NULL,"
        + "activityName TEXT NOT NULL,"
        + "extension TEXT NOT NULL,"
        + "count INTEGER DEFAULT 0,"
        + "lastTime LONG"
        + ");");
  }

  /**
   * CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a schema change needs a
   * higher version and a migration here.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  public static class RecommendRecord {

    public String packageName;
    public String activityName;
    public String extension;
    public long lastTime;
    public int count;

    public RecommendRecord() {
    }

    public RecommendRecord(String packageName, String activityName, String extension, int count,
        long lastTime) {
      this.packageName = packageName;
      this.activityName = activityName;
      this.extension = extension;
      this.count = count;
      this.lastTime = lastTime;
    }
  }
}
