package app.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileTypeUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The file index: one table per category (image, video, audio, text, apk, zip, encrypt, generic)
 * whose rows name a file in a folder of the folder table, a view per category joining each file
 * with its folder's path, and the list of files opened lately. Writes between beginTransaction and
 * close go in one transaction.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public interface CursorCallback {
		void onStart(Cursor allFiles);

		void onRow(Cursor cursor);
	}

	public static final String[] CATEGORIES = {"image", "video", "audio", "text", "apk", "zip", "encrypt", "generic"};

	/**
	 * The category table a file belongs in by its name.
	 */
	public static String tableOf(String name) {
		if (name.toLowerCase().endsWith(".eslock")) {
			return "encrypt";
		}
		int type = FileTypeUtils.getFileType(name);
		if (FileTypeUtils.isImage(type)) {
			return "image";
		}
		if (FileTypeUtils.isVideo(type)) {
			return "video";
		}
		if (FileTypeUtils.isAudio(type)) {
			return "audio";
		}
		if (FileTypeUtils.isDocument(type)) {
			return "text";
		}
		if (FileTypeUtils.isApk(type)) {
			return "apk";
		}
		return FileTypeUtils.isArchive(type) ? "zip" : "generic";
	}

	private static DatabaseHelper instance;
	private final Context app;
	private volatile boolean batchMode = false;

	private DatabaseHelper(Context app) {
		super(app, "file_index.db", null, 1);
		this.app = app;
	}

	/**
	 * Made again when the application object changes.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null || instance.app != FexApplication.getInstance()) {
			instance = new DatabaseHelper(FexApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, path TEXT UNIQUE, name TEXT, size INTEGER, lastmodified INTEGER)");
		for (String table : CATEGORIES) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, name TEXT, size INTEGER, lastmodified INTEGER)");
			db.execSQL("CREATE VIEW " + table + "view AS SELECT f.path AS path, t.name AS name, t.size AS size, t.lastmodified AS lastmodified, t._id AS _id FROM "
					+ table + " t JOIN folder f ON t.pid = f._id");
		}
		db.execSQL("CREATE TABLE latestOpen (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, timestamp INTEGER, category INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Whether the index can be written.
	 */
	public boolean open() {
		try {
			return getWritableDatabase().isOpen();
		} catch (Exception e) {
			return false;
		}
	}

	public void beginTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		if (!db.inTransaction()) {
			db.beginTransaction();
		}
	}

	/**
	 * Commits what was written since beginTransaction; in batch mode the transaction stays open
	 * until batch mode ends.
	 */
	@Override
	public void close() {
		SQLiteDatabase db = getWritableDatabase();
		if (!batchMode && db.inTransaction()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
		if (!batchMode) {
			close();
		}
	}

	/**
	 * The folder table's id of the folder of path, added when missing.
	 */
	private long folderId(SQLiteDatabase db, String path) {
		String folder = new File(path).getParent();
		String key = folder.endsWith("/") ? folder : folder + "/";
		Cursor cursor = db.query("folder", new String[] {"_id"}, "path=?", new String[] {key}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("path", key);
		values.put("name", new File(folder).getName());
		values.put("lastmodified", new File(folder).lastModified());
		return db.insert("folder", null, values);
	}

	private ContentValues rowOf(SQLiteDatabase db, FileItem item) {
		ContentValues values = new ContentValues();
		values.put("pid", item.getPath() != null ? folderId(db, item.getPath()) : item.getPid());
		values.put("name", item.getName());
		values.put("size", item.getSize());
		values.put("lastmodified", item.lastModified);
		return values;
	}

	public void insertFiles(String table, List<FileItem> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (FileItem item : items) {
			db.insert(table, null, rowOf(db, item));
		}
	}

	public void insertNewFiles(String table, Set<IndexedFile> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (IndexedFile item : items) {
			db.insert(table, null, rowOf(db, item));
		}
	}

	public void updateFiles(String table, List<FileItem> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (FileItem item : items) {
			db.update(table, rowOf(db, item), "_id=?", new String[] {String.valueOf(item.getId())});
		}
	}

	public void updateModifiedFiles(String table, List<IndexedFile> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (IndexedFile item : items) {
			ContentValues values = new ContentValues();
			values.put("size", item.getSize());
			values.put("lastmodified", item.getModified());
			db.update(table, values, "_id=?", new String[] {String.valueOf(item.getId())});
		}
	}

	public void deleteIds(String table, Collection<Long> ids) {
		SQLiteDatabase db = getWritableDatabase();
		for (Long id : ids) {
			db.delete(table, "_id=?", new String[] {String.valueOf(id)});
		}
	}

	/**
	 * Removes the rows of files that are gone from the disk.
	 */
	public void trashFiles(String table, List<IndexedFile> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (IndexedFile item : items) {
			db.delete(table, "_id=?", new String[] {String.valueOf(item.getId())});
		}
	}

	public void clear(String table) {
		getWritableDatabase().delete(table, null, null);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public void updateRow(String table, ContentValues values, String whereClause) {
		getWritableDatabase().update(table, values, whereClause, null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, null);
	}

	public void query(CursorCallback callback, String table, String[] columns, String selection, String orderBy) {
		deliver(callback, getReadableDatabase().query(table, columns, selection, null, null, null, orderBy));
	}

	/**
	 * Hands the rows of one page ("offset,count") to the callback and returns how many there were.
	 */
	public int queryPaged(CursorCallback callback, String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		return deliver(callback, getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy, limit));
	}

	public void rawQuery(CursorCallback callback, String sql, String[] selectionArgs) {
		deliver(callback, getReadableDatabase().rawQuery(sql, selectionArgs));
	}

	private static int deliver(CursorCallback callback, Cursor cursor) {
		int count = 0;
		try {
			callback.onStart(cursor);
			while (cursor.moveToNext()) {
				callback.onRow(cursor);
				count++;
			}
		} finally {
			cursor.close();
		}
		return count;
	}
}
