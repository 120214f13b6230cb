/*
 * Keeps ad-serving state in one local SQLite database: preference pairs, per-unit request and
 * response counts keyed by id and date, campaign rows, stored response texts, and frequency-cap
 * counters keyed by a name and a sliding window. The helper creates all tables in one transaction
 * on first open, and on upgrade runs one step for each version crossed. Each public method locks
 * on the helper instance, gets the database from the helper and runs a single query or statement.
 * Most failures are logged and turned into an empty result, -1 or no effect rather than thrown.
 * Readers map result columns by position into the nested row classes, so the column order in the
 * CREATE statements must match the indices used in each fromCursor.
 */
package app.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdUnit;

import java.util.LinkedList;
import java.util.List;

public class AdCacheDatabase extends SQLiteOpenHelper {
  /**
   * Raising this makes the framework call onUpgrade with the stored and new versions, so each
   * schema-changing version needs its own case in the switch there.
   */
  static final int DATABASE_VERSION = 2;

  private static final String DATABASE_NAME = "ce-repo.db";

  private static final String TABLE_PREFERENCE = "PREFERENCE";
  private static final String FIELD_KEY = "key";
  private static final String FIELD_VALUE = "value";

  private static final String TABLE_ADNETWORK = "ADNETWORK";
  private static final String FIELD_ID = "id";
  private static final String FIELD_UPDATED_TIME = "updated_time";

  private static final String TABLE_ADUNITSTAT = "ADUNIT_STAT";
  private static final String FIELD_DATE = "date";
  private static final String FIELD_REQUEST = "request";
  private static final String FIELD_RESPONSE = "response";

  private static final String TABLE_CAMPAIGN = "CAMPAIGN";
  private static final String FIELD_CAMPAIGN_ID = "campaign_id";
  private static final String FIELD_STATUS = "status";
  private static final String FIELD_REUSED = "reused";
  private static final String FIELD_TOTAL_FILE_SIZE = "total_file_size";
  private static final String FIELD_LAST_VIEW = "last_view";
  private static final String FIELD_TOTAL_IMPRESSION = "total_impression";
  private static final String FIELD_TOTAL_CLICK = "total_click";
  private static final String FIELD_ALLOWED_IMPRESSION = "allowed_impression";

  private static final String TABLE_RESPONSE = "RESPONSE";
  private static final String FIELD_RESP_ID = "resp_id";
  private static final String FIELD_DATA = "data";

  /**
   * Table whose key is the pair (campaign_id, sliding_window), so one campaign can hold one row
   * per window length.
   */
  private static final String TABLE_AD_FREQCAP = "AD_FREQCAP";
  private static final String FIELD_SLIDING_WINDOW = "sliding_window";
  private static final String FIELD_FIRST_VIEW = "first_view";
  private static final String FIELD_IMPRESSIONS = "impressions";
  private static final String FIELD_FREQ_CAP = "freq_cap";

  /**
   * Keyed by (label_name, sliding_window); each row also carries its own freq_cap limit beside the
   * running impression count.
   */
  private static final String TABLE_AD_LABELS_FREQCAP = "AD_LABELS_FREQCAP";
  private static final String FIELD_LABEL_NAME = "label_name";

  /**
   * One ADUNIT_STAT row; the four fields follow the table's column order id, date, request,
   * response.
   */
  public static class UnitStat {
    public int id;
    public long date;
    public int request;
    public int response;

    /**
     * Reads by column index, so it is correct only for cursors that select all ADUNIT_STAT columns
     * in table order, as getUnitStats does. On any read error it logs and returns null, and
     * callers skip null rows.
     */
    public static UnitStat fromCursor(Cursor cursor) {
      try {
        UnitStat stat = new UnitStat();

        stat.id = cursor.getInt(0);
        stat.date = cursor.getLong(1);
        stat.request = cursor.getInt(2);
        stat.response = cursor.getInt(3);

        return stat;

      } catch (Exception e) {
        Logger.logException(e);
      }

      return null;
    }
  }

  /**
   * One CAMPAIGN row with fields in the same order as the table columns.
   */
  public static class CampaignRow {
    public String campaignId;
    public int status;
    public int reused;
    public long totalFileSize;
    public long lastView;
    public int totalImpression;
    public int totalClick;
    public int allowedImpression;

    public boolean valid = true;

    /**
     * Indices 0 to 7 follow the CAMPAIGN column order that SELECT * returns in getCampaigns; a
     * column added or moved in the CREATE statement would shift every later field. Returns null
     * after logging if a read fails.
     */
    public static CampaignRow fromCursor(Cursor cursor) {
      try {
        CampaignRow campaign = new CampaignRow();

        campaign.campaignId = cursor.getString(0);
        campaign.status = cursor.getInt(1);
        campaign.reused = cursor.getInt(2);
        campaign.totalFileSize = cursor.getLong(3);
        campaign.lastView = cursor.getLong(4);
        campaign.totalImpression = cursor.getInt(5);
        campaign.totalClick = cursor.getInt(6);
        campaign.allowedImpression = cursor.getInt(7);

        return campaign;
      } catch (Exception e) {
        Logger.logException(e);
      }

      return null;
    }
  }

  public static class LabelFreqCap {
    public String labelName;
    public int slidingWindow;
    public long firstView;
    public int impressions;
    public int freqCap;

    /**
     * Indices 0 to 4 follow AD_LABELS_FREQCAP's column order label_name, sliding_window,
     * first_view, impressions, freq_cap. Returns null after logging on failure.
     */
    public static LabelFreqCap fromCursor(Cursor cursor) {
      try {
        LabelFreqCap labelFreqCap = new LabelFreqCap();

        labelFreqCap.labelName = cursor.getString(0);
        labelFreqCap.slidingWindow = cursor.getInt(1);
        labelFreqCap.firstView = cursor.getLong(2);
        labelFreqCap.impressions = cursor.getInt(3);
        labelFreqCap.freqCap = cursor.getInt(4);

        return labelFreqCap;
      } catch (Exception e) {
        Logger.logException(e);
      }

      return null;
    }
  }

  private static final String CREATE_TABLE_PREFERENCE =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s TEXT);",
          TABLE_PREFERENCE, FIELD_KEY, FIELD_VALUE);
  private static final String CREATE_TABLE_ADNETWORK =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s INTEGER);",
          TABLE_ADNETWORK, FIELD_ID, FIELD_UPDATED_TIME);
  /**
   * The composite key lets insertUnitStat keep one row per unit per date and replace it on a
   * repeat write.
   */
  private static final String CREATE_TABLE_ADUNITSTAT =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s ("
              + "%s INTEGER, " // id
              + "%s INTEGER, " // date
              + "%s INTEGER, " // request
              + "%s INTEGER, " // response
              + "PRIMARY KEY (%s, %s)" // primary key (id, date)
              + ");",
          TABLE_ADUNITSTAT,
          FIELD_ID,
          FIELD_DATE,
          FIELD_REQUEST,
          FIELD_RESPONSE,
          FIELD_ID,
          FIELD_DATE);
  private static final String CREATE_TABLE_CAMPAIGN =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s ("
              + "%s TEXT, " // campaign id
              + "%s INTEGER, " // status
              + "%s INTEGER, " // reused
              + "%s INTEGER, " // total file size
              + "%s INTEGER, " // last view time
              + "%s INTEGER, " // total impression
              + "%s INTEGER, " // total click
              + "%s INTEGER, " // allowed impression
              + "PRIMARY KEY (%s)" // primary key: campaign id
              + ");",
          TABLE_CAMPAIGN,
          FIELD_CAMPAIGN_ID,
          FIELD_STATUS,
          FIELD_REUSED,
          FIELD_TOTAL_FILE_SIZE,
          FIELD_LAST_VIEW,
          FIELD_TOTAL_IMPRESSION,
          FIELD_TOTAL_CLICK,
          FIELD_ALLOWED_IMPRESSION,
          FIELD_CAMPAIGN_ID);

  /**
   * With AUTOINCREMENT, SQLite never hands out an id again, even after deleteAllResponses, so an
   * id returned by insertResponse stays unique for the life of the file.
   */
  private static final String CREATE_TABLE_RESPONSE =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT);",
          TABLE_RESPONSE, FIELD_RESP_ID, FIELD_DATA);

  private static final String CREATE_TABLE_AD_FREQCAP =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s ("
              + "%s TEXT , "
              + "%s INTEGER , "
              + "%s INTEGER , "
              + "%s INTEGER , "
              + "PRIMARY KEY (%s, %s)"
              + ");",
          TABLE_AD_FREQCAP,
          FIELD_CAMPAIGN_ID,
          FIELD_SLIDING_WINDOW,
          FIELD_FIRST_VIEW,
          FIELD_IMPRESSIONS,
          FIELD_CAMPAIGN_ID,
          FIELD_SLIDING_WINDOW);

  private static final String CREATE_TABLE_AD_LABELS_FREQCAP =
      String.format(
          "CREATE TABLE IF NOT EXISTS %s ("
              + "%s TEXT , "
              + "%s INTEGER , "
              + "%s INTEGER , "
              + "%s INTEGER , "
              + "%s INTEGER, "
              + "PRIMARY KEY (%s, %s)"
              + ");",
          TABLE_AD_LABELS_FREQCAP,
          FIELD_LABEL_NAME,
          FIELD_SLIDING_WINDOW,
          FIELD_FIRST_VIEW,
          FIELD_IMPRESSIONS,
          FIELD_FREQ_CAP,
          FIELD_LABEL_NAME,
          FIELD_SLIDING_WINDOW);

  /**
   * Only stores name and version; the file is opened, and onCreate or onUpgrade run, the first
   * time getReadableDatabase or getWritableDatabase is called.
   */
  public AdCacheDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Applies each version step in order. For example, going from version 1 to 2 runs case 2 once;
   * opening at version 2 with stored version 2 never calls this.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int currentVersion, int toVersion) {
    for (int version = currentVersion + 1; version <= toVersion; ++version) {
      switch (version) {
        case 2:
          resetFreqCap(db);
          break;
        default:
          break;
      }
    }
  }

  /**
   * The upgrade step for version 2: empties AD_FREQCAP and creates the label table, which a
   * version-1 file lacks because onCreate ran before it existed. Both steps share one transaction,
   * so if either fails, endTransaction rolls back both.
   */
  private void resetFreqCap(SQLiteDatabase db) {
    synchronized (this) {
      try {
        db.beginTransaction();

        db.execSQL(String.format("DELETE FROM %s ;", TABLE_AD_FREQCAP));

        // IF NOT EXISTS in the statement makes this safe to run even if the table was already
        // created.
        db.execSQL(CREATE_TABLE_AD_LABELS_FREQCAP);

        db.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.logException(e);
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Runs only when the file has no tables yet; every CREATE uses IF NOT EXISTS.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      db.beginTransaction();
    } catch (Exception e) {
      Logger.logException(e);
      // If the transaction cannot even start, no table is created and the error is only logged.
      return;
    }

    try {
      // create PREFERENCE table
      db.execSQL(CREATE_TABLE_PREFERENCE);

      // create ADNETWORK table
      db.execSQL(CREATE_TABLE_ADNETWORK);

      // create ADUNIT_STAT table
      db.execSQL(CREATE_TABLE_ADUNITSTAT);

      // create CAMPAIGN table
      db.execSQL(CREATE_TABLE_CAMPAIGN);

      // create RESPONSE table
      db.execSQL(CREATE_TABLE_RESPONSE);

      // create AD freq. cap
      db.execSQL(CREATE_TABLE_AD_FREQCAP);

      db.execSQL(CREATE_TABLE_AD_LABELS_FREQCAP);

      // Reached only if all seven statements succeeded; otherwise endTransaction rolls back,
      // leaving no partial schema.
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.logException(e);
    } finally {
      try {
        db.endTransaction();
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Empties the listed tables in one transaction, so either all the deletes take effect or none
   * do. Any failure, including failing to open the database, is swallowed, and the caller gets no
   * signal.
   */
  public void clearAll() {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
          db.execSQL(String.format("DELETE FROM %s ;", TABLE_PREFERENCE));

          db.execSQL(String.format("DELETE FROM %s ;", TABLE_ADNETWORK));

          db.execSQL(String.format("DELETE FROM %s ;", TABLE_ADUNITSTAT));

          db.execSQL(String.format("DELETE FROM %s ;", TABLE_CAMPAIGN));

          db.execSQL(String.format("DELETE FROM %s ;", TABLE_RESPONSE));

          db.execSQL(String.format("DELETE FROM %s ;", TABLE_AD_LABELS_FREQCAP));

          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

      } catch (Exception e) {
        // failures are silently ignored
      }
    }
  }

  /**
   * Returns every ADUNIT_STAT row as UnitStat objects, or an empty list if there are none or
   * reading fails partway (rows read before the failure are kept).
   */
  public List<UnitStat> getUnitStats() {
    List<UnitStat> stats = new LinkedList<UnitStat>();

    synchronized (this) {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = db.query(false, TABLE_ADUNITSTAT, null, null, null, null, null, null, null);

      try {
        // The count check comes first because the do-while reads the first row before asking
        // moveToNext, which would fail on an empty cursor.
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();

          do {
            UnitStat stat = UnitStat.fromCursor(cursor);
            if (stat != null) stats.add(stat);

            // if cursor.movetonext is false (moved to last), then loop
            // ends.
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        // failures are silently ignored
      } finally {
        cursor.close();
      }
    }

    return stats;
  }

  /**
   * Writes the counts for one unit on one date. Because of CONFLICT_REPLACE on the (id, date) key,
   * a second call with id 5 and the same date overwrites request and response rather than adding
   * to them, so callers must pass running totals.
   */
  public void insertUnitStat(int id, long date, int request, int response) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
          cv.put(FIELD_ID, id);
          cv.put(FIELD_DATE, date);
          cv.put(FIELD_REQUEST, request);
          cv.put(FIELD_RESPONSE, response);
          db.insertWithOnConflict(
              TABLE_ADUNITSTAT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
          Logger.logException(e);
        } finally {
          if (cv != null) cv.clear();
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * The comparison is strict: with date 1000, a row dated 999 is removed and one dated 1000 is
   * kept.
   */
  public void deleteUnitStatsBefore(long date) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(
            String.format("DELETE FROM %s WHERE %s < ? ", TABLE_ADUNITSTAT, FIELD_DATE),
            new String[] {String.valueOf(date)});
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Returns all campaigns in the order SQLite yields them, with unreadable rows skipped; on
   * failure, the rows read so far.
   */
  public List<CampaignRow> getCampaigns() {
    List<CampaignRow> cols = new LinkedList<CampaignRow>();

    synchronized (this) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT * FROM " + TABLE_CAMPAIGN;
        cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            do {
              CampaignRow campaign = CampaignRow.fromCursor(cursor);
              if (campaign != null) cols.add(campaign);
            } while (cursor.moveToNext());
          }
        }
      } catch (Exception e) {
        Logger.logException(e);
      } finally {
        if (cursor != null) cursor.close();
      }
    }

    return cols;
  }

  /**
   * Changes only rows whose label_name equals the labelName argument; the labelName and freqCap
   * fields of each list entry are not read, so the stored freq_cap limit is left as it was.
   */
  public void updateLabelFreqCaps(String labelName, List<LabelFreqCap> freqCapList) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();
        // Each entry is updated on its own, with no transaction, so one failure does not stop the
        // rest. firstView and impressions go into first_view and impressions, slidingWindow selects the sliding_window. A
        // pair with no row is not inserted.
        for (LabelFreqCap freqCap : freqCapList) {
          try {
            db.execSQL(
                String.format(
                    "update %s set %s=?, %s=? where %s=? and %s=?",
                    TABLE_AD_LABELS_FREQCAP,
                    FIELD_FIRST_VIEW,
                    FIELD_IMPRESSIONS,
                    FIELD_LABEL_NAME,
                    FIELD_SLIDING_WINDOW),
                new Object[] {freqCap.firstView, freqCap.impressions, labelName, freqCap.slidingWindow});

          } catch (Exception e) {
            Logger.logException(e);
          }
        }

      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Removes the one row whose campaign_id matches; an unknown id deletes nothing and is not an
   * error.
   */
  public void deleteCampaign(String camapignId) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(
            String.format("DELETE FROM %s WHERE %s = ?", TABLE_CAMPAIGN, FIELD_CAMPAIGN_ID),
            new String[] {camapignId});
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Inserts or, through CONFLICT_REPLACE on campaign_id, fully replaces a campaign row, so every
   * column must be passed, including ones the caller does not mean to change.
   */
  public void insertCampaign(
      String camapignId,
      int status,
      int reused,
      long totalFileSize,
      long lastView,
      int totalImpression,
      int totalClick,
      int allowedImpression) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
          cv.put(FIELD_CAMPAIGN_ID, camapignId);
          cv.put(FIELD_STATUS, status);
          cv.put(FIELD_REUSED, reused);
          cv.put(FIELD_TOTAL_FILE_SIZE, totalFileSize);
          cv.put(FIELD_LAST_VIEW, lastView);
          cv.put(FIELD_TOTAL_IMPRESSION, totalImpression);
          cv.put(FIELD_TOTAL_CLICK, totalClick);
          cv.put(FIELD_ALLOWED_IMPRESSION, allowedImpression);

          db.insertWithOnConflict(
              TABLE_CAMPAIGN, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
          Logger.logException(e);
        } finally {
          if (cv != null) cv.clear();
        }

      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Inserts or replaces the counter for one (label, window) pair; a repeat call for the same pair
   * overwrites first_view, impressions and freq_cap together.
   */
  public void insertLabelFreqCap(
      String labelName, int slidingWindow, long firstView, int impressions, int freqCap) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
          cv.put(FIELD_LABEL_NAME, labelName);
          cv.put(FIELD_SLIDING_WINDOW, slidingWindow);
          cv.put(FIELD_FIRST_VIEW, firstView);
          cv.put(FIELD_IMPRESSIONS, impressions);
          cv.put(FIELD_FREQ_CAP, freqCap);

          db.insertWithOnConflict(
              TABLE_AD_LABELS_FREQCAP, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
          Logger.logException(e);
        } finally {
          if (cv != null) cv.clear();
        }

      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Both the label name and the window must match; other windows of the same label stay.
   */
  public void deleteLabelFreqCap(String labelName, Integer slidingWindow) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        String rawQueryString =
            String.format(
                "DELETE FROM %s where %s=? and %s=? ",
                TABLE_AD_LABELS_FREQCAP,
                FIELD_LABEL_NAME,
                FIELD_SLIDING_WINDOW);
        db.execSQL(rawQueryString, new Object[] {labelName, slidingWindow});
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Drops each label counter whose age, the gap between currentTime and first_view, exceeds
   * sliding_window multiplied by 1000. For example, currentTime 100000, first_view 40000,
   * sliding_window 50 gives 60000 > 50000, so the row goes; with sliding_window 60 it stays. abs
   * makes a first_view later than currentTime count the same way.
   */
  public void deleteExpiredLabelFreqCaps(long currentTime) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(
            "DELETE FROM "
                + TABLE_AD_LABELS_FREQCAP
                + " WHERE abs("
                + currentTime
                + "-"
                + FIELD_FIRST_VIEW
                + ") > (sliding_window * 1000)");
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Loads every label counter row; rows that fail to read are skipped and other failures leave the
   * list as filled so far, with no log entry.
   */
  public List<LabelFreqCap> getLabelFreqCaps() {
    List<LabelFreqCap> labelFreqCaps = new LinkedList<>();
    synchronized (this) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = getReadableDatabase();
        cursor =
            db.query(
                false, TABLE_AD_LABELS_FREQCAP, null, null, null, null, null, null, null);
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            LabelFreqCap labelFreqCap = LabelFreqCap.fromCursor(cursor);
            if (labelFreqCap != null) labelFreqCaps.add(labelFreqCap);
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        // failures are silently ignored
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    return labelFreqCaps;
  }

  /**
   * The status column holds enum ordinals, so this matches the MARK_DELETED ordinal; reordering
   * the AdStatus constants would change which stored rows this deletes.
   */
  public void deleteMarkedCampaigns() {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(
            String.format("DELETE FROM %s WHERE  %s = ? ", TABLE_CAMPAIGN, FIELD_STATUS),
            new String[] {
              String.valueOf(AdUnit.AdStatus.MARK_DELETED.ordinal())
            });
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Stores one response text in a new row and returns its generated resp_id, or -1 if the insert
   * reports failure or throws.
   */
  public int insertResponse(String response) {
    int id = -1;

    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
          cv.put(FIELD_DATA, response);

          // insert returns a long row id; the cast keeps ids readable as int keys for getResponses
          // and deleteResponse.
          id = (int) db.insert(TABLE_RESPONSE, null, cv);

        } catch (Exception e) {
          Logger.logException(e);
        } finally {
          if (cv != null) cv.clear();
        }

      } catch (Exception e) {
        Logger.logException(e);
      }
    }
    return id;
  }

  /**
   * Replaces the text of one stored response. Returns the number of rows changed: 1 when the id
   * exists, 0 when it does not, and -1 if an exception was caught.
   */
  public int updateResponse(int responseId, String response) {
    int updated = -1;
    synchronized (this) {
      try {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues args = new ContentValues();
        try {
          args.put(FIELD_DATA, response);
          // responseId is an int, so building the WHERE clause by concatenation always yields a
          // plain numeric comparison.
          updated = db.update(TABLE_RESPONSE, args, FIELD_RESP_ID + "=" + responseId, null);
        } catch (Exception e) {
          Logger.logException(e);
        } finally {
          if (args != null) {
            args.clear();
          }
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
    return updated;
  }

  /**
   * Returns all stored responses keyed by resp_id, read from column 0, with the text from column
   * 1; an empty array if there are none or the query fails.
   */
  public SparseArray<String> getResponses() {
    SparseArray<String> cols = new SparseArray<String>();

    synchronized (this) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT * FROM " + TABLE_RESPONSE;
        cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            do {
              cols.put(cursor.getInt(0), cursor.getString(1));
            } while (cursor.moveToNext());
          }
        }
      } catch (Exception e) {
        Logger.logException(e);
      } finally {
        if (cursor != null) cursor.close();
      }
    }

    return cols;
  }

  /**
   * Deletes at most one row, since resp_id is the primary key; a missing id is not an error.
   */
  public void deleteResponse(int responseId) {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(
            String.format("DELETE FROM %s WHERE %s = ?", TABLE_RESPONSE, FIELD_RESP_ID),
            new String[] {String.valueOf(responseId)});
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * Leaves the table empty; because of AUTOINCREMENT, later inserts still get ids above the
   * largest one used before.
   */
  public void deleteAllResponses() {
    synchronized (this) {
      try {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(String.format("DELETE FROM %s ;", TABLE_RESPONSE));
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }
}
