/*
 * Caches remote file listings in a local SQLite database: a server_id table maps each server
 * string to a numeric id, and file_cache holds one row per file, linked to its directory by
 * parent_id. getInstance lazily opens the database under the directory given to setCacheDir; if
 * none is set or opening fails, it returns a shared instance with a null database, and every
 * method that touches the database then returns early with 0, null or an empty map.
 * loadAndSyncChildren reads a directory's cached rows and hands them to syncChildren, which merges
 * in the server's listing by path. Stored paths never end in "/" except the root "/".
 */
package app.filetask;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GdriveCacheDatabase {
	/**
	 * Assigned only after a successful open; each failure leaves it null, so the next getInstance
	 * call tries again.
	 */
	private static GdriveCacheDatabase instance = null;
	private static final GdriveCacheDatabase noDatabaseInstance = new GdriveCacheDatabase(null);
	private final SQLiteDatabase database;
	/**
	 * Server string to id, filled by getServerId and emptied per key by removeServer; every access
	 * locks on the map itself.
	 */
	private final HashMap<String, Integer> serverIdCache = new HashMap<String, Integer>();
	/**
	 * Set by setCacheDir with a trailing "/" so the database file name can be appended directly.
	 */
	private static String cacheDir = null;

	/**
	 * One file_cache row. isDir is 1 for directories, which deleteEntry tests for. isPresent is
	 * derived from bit 0 of presentFlags, and only getEntryById fills it in. String fields start
	 * empty, so syncChildren can call equals on a server copy built with defaults.
	 */
	public static class CachedFile {
		public int id = 0;
		public int serverId = 0;
		public int parentId = 0;
		public String path = null;
		public int isDir = 0;
		public String hash = null;
		public int mtime = 0;
		public int size = 0;
		public int checkTime = 0;
		public int dirType = 0;
		public int parentCount = 0;
		public int presentFlags = 0;
		public String urlId = "";
		public String url = "";
		public String etag = "";
		public String murl = "";
		public String curl = "";
		public String entryId = "";
		public String thumbUrl = "";
		public String webUrl = "";
		public boolean isFlagged = false;
		public boolean isPresent = false;

		public CachedFile() {
		}
	}


	private GdriveCacheDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Existence is checked before opening because openOrCreateDatabase creates the file, which
	 * would hide that the tables are missing. A new file gets its tables but no version, so
	 * SQLite's default user_version of 0 is read on the next open. That open takes the upgrade
	 * branch, whose hooks are empty, so it only records latestVersion.
	 */
	private static SQLiteDatabase openDatabase(String databaseFilePath, int latestVersion) {
		boolean needCreate = false;
		final File databaseFile = new File(databaseFilePath);
		if (!databaseFile.exists()) {
			needCreate = true;
		}
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		if (database == null) {
			databaseFile.delete();
			needCreate = true;
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		}
		if (database != null) {
			if (needCreate) {
				createTables(database);
			} else {
				int oldVersion = database.getVersion();
				if (oldVersion < latestVersion) {
					upgradeTables(database, oldVersion, latestVersion);
					database.setVersion(latestVersion);
				} else if (oldVersion > latestVersion) {
					downgradeTables(database, oldVersion, latestVersion);
					database.setVersion(latestVersion);
				}
			}
		}
		return database;
	}

	/**
	 * Locks on the class so only one thread can open the database. On SQLiteDiskIOException the
	 * cache directory is deleted, which File.delete only manages when the directory is empty.
	 * Every failure returns the database-less instance rather than throwing.
	 */
	public static GdriveCacheDatabase getInstance() {
		synchronized (GdriveCacheDatabase.class) {
			if (instance == null) {
				if (cacheDir == null) {
					return noDatabaseInstance;
				} else {
					File cacheDirFd = new File(cacheDir);
					try {
						if (!cacheDirFd.exists()) {
							cacheDirFd.mkdirs();
						}
						SQLiteDatabase database = openDatabase(cacheDir + "Gdrive_cachedb_new", 1);
						if (database == null) {
							return noDatabaseInstance;
						}
						instance = new GdriveCacheDatabase(database);
					} catch (SQLiteDiskIOException err) {
						cacheDirFd.delete();
						return noDatabaseInstance;
					} catch (Exception err) {
						return noDatabaseInstance;
					}
				}
			}
			return instance;
		}
	}

	/**
	 * IF NOT EXISTS makes running this against a file that already has the tables harmless.
	 */
	private static void createTables(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS server_id (id INTEGER PRIMARY KEY,server TEXT UNIQUE)");
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS file_cache (id INTEGER PRIMARY KEY,server_id INTEGER,path TEXT,isdir INTEGER,hash  TEXT,mtime  INTEGER,parent_id  INTEGER,checktime INTEGER,size INTEGER,parent_count INTEGER,dir_type TEXT,present INTEGER,urlid TEXT,url TEXT,etag TEXT,murl TEXT,curl TEXT,entry_id TEXT,thumb_url TEXT,web_url TEXT)");
	}

	private static void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	private static void downgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Strips one trailing "/" but keeps a bare "/", so "/a/b/" looks up "/a/b". Returns 0 when no
	 * row matches or there is no database.
	 */
	public int findFileId(int serverId, String path) {
		if (database == null) {
			return 0;
		}

		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length()-1);
		}

		Cursor c = null;
		try {
			c = database.query("file_cache", new String[]{"id"}, "server_id=? AND path=?", new String[]{Integer.toString(serverId), path}, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} finally {
			SizeFormatter.closeQuietly(c);
		}
		return 0;
	}

	/**
	 * Returns children keyed by path. If two rows share a path, the later one read replaces the
	 * earlier. isPresent is left false here.
	 */
	public HashMap<String, CachedFile> listChildren(int serverId, int parentId) {
		if (database == null) {
			return new HashMap<String, CachedFile>(0);
		}

		Cursor c = null;
		try {
			c = database.query("file_cache", new String[]{"id", "path", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count"},
					"server_id=? AND parent_id=?", new String[]{Integer.toString(serverId), Integer.toString(parentId)}, null, null, null);
			if (c != null) {
				final HashMap<String, CachedFile> files = new HashMap<String, CachedFile>();
				while (c.moveToNext()) {
					final CachedFile file = new CachedFile();
					file.id = c.getInt(0);
					file.serverId = serverId;
					file.parentId = parentId;
					file.path = c.getString(1);
					file.isDir = c.getInt(2);
					file.hash = c.getString(3);
					file.mtime = c.getInt(4);
					file.size = c.getInt(5);
					file.checkTime = c.getInt(6);
					file.dirType = c.getInt(7);
					file.url = c.getString(8);
					file.presentFlags = c.getInt(9);
					file.urlId = c.getString(10);
					file.etag = c.getString(11);
					file.murl = c.getString(12);
					file.curl = c.getString(13);
					file.entryId = c.getString(14);
					file.thumbUrl = c.getString(15);
					file.webUrl = c.getString(16);
					file.parentCount = c.getInt(17);
					files.put(file.path, file);
				}
				return files;
			}
		} finally {
			SizeFormatter.closeQuietly(c);
		}
		return new HashMap<String, CachedFile>(0);
	}

	/**
	 * Rows repeating a path already seen are deleted, together with their subtree if they are
	 * directories, so each path maps to one cached row before merging.
	 */
	public void loadAndSyncChildren(int serverId, int parentId, HashMap<String, CachedFile> serverChildren, boolean bBobileMode) {
		if (database == null) {
			return;
		}

		Cursor c = null;
		try {
			final HashMap<String,CachedFile> cacheChildren = new HashMap<String, CachedFile>();
			c = database.query("file_cache", new String[]{"id", "path", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count"},
					"server_id=? AND parent_id=?", new String[]{Integer.toString(serverId), Integer.toString(parentId)}, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					final CachedFile file = new CachedFile();
					file.id = c.getInt(0);
					file.serverId = serverId;
					file.parentId = parentId;
					file.path = c.getString(1);
					file.isDir = c.getInt(2);
					file.hash = c.getString(3);
					file.mtime = c.getInt(4);
					file.size = c.getInt(5);
					file.checkTime = c.getInt(6);
					file.dirType = c.getInt(7);
					file.url = c.getString(8);
					file.presentFlags = c.getInt(9);
					file.urlId = c.getString(10);
					file.etag = c.getString(11);
					file.murl = c.getString(12);
					file.curl = c.getString(13);
					file.entryId = c.getString(14);
					file.thumbUrl = c.getString(15);
					file.webUrl = c.getString(16);
					file.parentCount = c.getInt(17);
					if (cacheChildren.containsKey(file.path)) {
						deleteEntry(serverId, file, true);
					} else {
						cacheChildren.put(file.path, file);
					}
				}
				syncChildren(serverId, parentId, cacheChildren, serverChildren, bBobileMode);
			}
		} finally {
			SizeFormatter.closeQuietly(c);
		}
		return;
	}

	/**
	 * Works by matching the two maps on their path keys. It stamps serverId and parentId onto each
	 * server entry and removes matched keys from cacheChildren, so what stays behind is cached but
	 * gone from the server. Nothing happens when serverChildren is null. The comparison ignores
	 * hash, etag and checkTime, so a change in only those fields writes nothing. Example: cached
	 * size 100, server size 120, same isDir, so the row is updated under the cached id. If isDir
	 * differs, the old row and its subtree are deleted and a new row is inserted.
	 */
	public void syncChildren(int serverId, int parentId, HashMap<String, CachedFile> cacheChildren, HashMap<String, CachedFile> serverChildren, boolean bBobileMode) {
		if (serverChildren != null) {
			for (Iterator<Map.Entry<String, CachedFile>> fileIter = serverChildren.entrySet().iterator(); fileIter.hasNext(); ) {
				Map.Entry<String, CachedFile> fileEntry = fileIter.next();
				CachedFile serverChild = fileEntry.getValue();
				serverChild.serverId = serverId;
				serverChild.parentId = parentId;
				CachedFile cacheChild = cacheChildren == null ? null : cacheChildren.get(fileEntry.getKey());
				if (cacheChild == null) {
					insertEntry(serverChild);
				} else {
					// Same kind of entry, so the server copy takes over the cached row's id and
					// updateEntry can target that row.
					if (serverChild.isDir == cacheChild.isDir) {
						serverChild.id = cacheChild.id;
						if (serverChild.size != cacheChild.size || !serverChild.urlId.equals(cacheChild.urlId)
								|| !serverChild.url.equals(cacheChild.url) || !serverChild.entryId.equals(cacheChild.entryId)
								|| !serverChild.murl.equals(cacheChild.murl) || !serverChild.curl.equals(cacheChild.curl)
								|| !serverChild.webUrl.equals(cacheChild.webUrl) || !serverChild.thumbUrl.equals(cacheChild.thumbUrl)
								|| serverChild.presentFlags != cacheChild.presentFlags || serverChild.dirType != cacheChild.dirType
								|| serverChild.mtime != cacheChild.mtime || serverChild.parentCount != cacheChild.parentCount) {
							serverChild.id = cacheChild.id;
							updateEntry(serverChild);
						}
					} else {
						deleteEntry(cacheChild.serverId, cacheChild, true);
						insertEntry(serverChild);
					}
					// Marks the cached child as seen so the stale sweep below skips it.
					cacheChildren.remove(fileEntry.getKey());
				}
			}
			// With bBobileMode true, stale cached rows are kept rather than deleted.
			if (!bBobileMode && cacheChildren != null) {
				Map.Entry<String, CachedFile> fileDbEntry = null;
				for (Iterator<Map.Entry<String, CachedFile>> fileIter = cacheChildren.entrySet().iterator(); fileIter.hasNext(); ) {
					fileDbEntry = fileIter.next();
					CachedFile file = fileDbEntry.getValue();
					deleteEntry(file.serverId, file, true);
				}
			}
		}
	}

	/**
	 * Deletes rows matching the given serverId, not entry.serverId. For a directory, its children
	 * are listed by parent_id and then deleted recursively. Subdirectories recurse with isRoot
	 * false because their own rows are removed by the directory branch. Files need isRoot true,
	 * since that flag alone deletes a file's row.
	 */
	public void deleteEntry(int serverId, CachedFile entry, boolean isRoot) {
		if (database == null) {
			return;
		}
		if (isRoot) {
			database.delete("file_cache", "server_id=? AND id=?", new String[]{Integer.toString(serverId), Integer.toString(entry.id)});
		}
		if (entry.isDir == 1) {
			HashMap<String, CachedFile> result = listChildren(serverId, entry.id);
			database.delete("file_cache", "server_id=? AND id=?", new String[]{Integer.toString(serverId), Integer.toString(entry.id)});
			for (Map.Entry<String, CachedFile> fileEntry : result.entrySet()) {
				CachedFile file = fileEntry.getValue();
				if (file.isDir == 1) {
					deleteEntry(serverId, file, false);
				} else {
					deleteEntry(serverId, file, true);
				}
			}
		}
	}

	/**
	 * Normalizes entry.path in place and omits id, so SQLite assigns a new row id. That id is not
	 * written back into entry.
	 */
	public void insertEntry(CachedFile entry) {
		if (database == null || entry == null || entry.path == null) {
			return;
		}

		if (entry.path.length() > 1 && entry.path.endsWith("/")) {
			entry.path = entry.path.substring(0, entry.path.length()-1);
		}

		final ContentValues values = new ContentValues(20);
		values.put("server_id", entry.serverId);
		values.put("path", entry.path);
		values.put("isdir", entry.isDir);
		values.put("hash", entry.hash);
		values.put("mtime", entry.mtime);
		values.put("size", entry.size);
		values.put("parent_count", entry.parentCount);
		values.put("parent_id", entry.parentId);
		values.put("checktime", entry.checkTime);
		values.put("dir_type", entry.dirType);
		values.put("url", entry.url);
		values.put("present", entry.presentFlags);
		values.put("urlid", entry.urlId);
		values.put("etag", entry.etag);
		values.put("murl", entry.murl);
		values.put("curl", entry.curl);
		values.put("entry_id", entry.entryId);
		values.put("thumb_url", entry.thumbUrl);
		values.put("web_url", entry.webUrl);
		database.insert("file_cache", null, values);
	}

	/**
	 * The only reader that sets isPresent; presentFlags 3 gives true, 2 gives false.
	 */
	public CachedFile getEntryById(int serverId, int entryId) {
		if (database == null) {
			return null;
		}

		Cursor c = null;
		try {
			c = database.query("file_cache", new String[]{"path", "parent_id", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count"},
					"server_id=? AND id=?", new String[]{Integer.toString(serverId), Integer.toString(entryId)}, null, null, null);
			if (c != null && c.moveToFirst()) {
				CachedFile file = new CachedFile();
				file.id = entryId;
				file.serverId = serverId;
				file.path = c.getString(0);
				file.parentId = c.getInt(1);
				file.isDir = c.getInt(2);
				file.hash = c.getString(3);
				file.mtime = c.getInt(4);
				file.size = c.getInt(5);
				file.checkTime = c.getInt(6);
				file.dirType = c.getInt(7);
				file.url = c.getString(8);
				file.presentFlags = c.getInt(9);
				file.urlId = c.getString(10);
				file.etag = c.getString(11);
				file.murl = c.getString(12);
				file.curl = c.getString(13);
				file.entryId = c.getString(14);
				file.thumbUrl = c.getString(15);
				file.webUrl = c.getString(16);
				file.parentCount = c.getInt(17);
				file.isPresent = (file.presentFlags & 1) > 0;
				return file;
			}
		} finally {
			SizeFormatter.closeQuietly(c);
		}
		return null;
	}

	/**
	 * Applies the same trailing-slash rule as findFileId and stores the normalized path in the
	 * result. If several rows match, the first returned is used, and isPresent is left false.
	 */
	public CachedFile getEntryByPath(int serverId, String path) {
		if (database == null) {
			return null;
		}

		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length()-1);
		}

		Cursor c = null;
		try {
			c = database.query("file_cache", new String[]{"id", "parent_id", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count"},
					"server_id=? AND path=?", new String[]{Integer.toString(serverId), path}, null, null, null);
			if (c != null && c.moveToFirst()) {
				CachedFile file = new CachedFile();
				file.id = c.getInt(0);
				file.serverId = serverId;
				file.path = path;
				file.parentId = c.getInt(1);
				file.isDir = c.getInt(2);
				file.hash = c.getString(3);
				file.mtime = c.getInt(4);
				file.size = c.getInt(5);
				file.checkTime = c.getInt(6);
				file.dirType = c.getInt(7);
				file.url = c.getString(8);
				file.presentFlags = c.getInt(9);
				file.urlId = c.getString(10);
				file.etag = c.getString(11);
				file.murl = c.getString(12);
				file.curl = c.getString(13);
				file.entryId = c.getString(14);
				file.thumbUrl = c.getString(15);
				file.webUrl = c.getString(16);
				file.parentCount = c.getInt(17);
				return file;
			}
		} finally {
			SizeFormatter.closeQuietly(c);
		}
		return null;
	}

	/**
	 * Targets the row by serverId and id, so entry.id must already hold the cached row's id, as
	 * syncChildren arranges. The isdir and server_id columns are not changed.
	 */
	public void updateEntry(CachedFile entry) {
		if (database == null || entry == null || entry.path == null) {
			return;
		}

		if (entry.path.length() > 1 && entry.path.endsWith("/")) {
			entry.path = entry.path.substring(0, entry.path.length()-1);
		}

		final ContentValues values = new ContentValues();
		values.put("mtime", entry.mtime);
		values.put("size", entry.size);
		values.put("hash", entry.hash);
		values.put("checktime", entry.checkTime);
		values.put("parent_id", entry.parentId);
		values.put("path", entry.path);
		values.put("url", entry.url);
		values.put("dir_type", entry.dirType);
		values.put("present", entry.presentFlags);
		values.put("urlid", entry.urlId);
		values.put("etag", entry.etag);
		values.put("murl", entry.murl);
		values.put("curl", entry.curl);
		values.put("entry_id", entry.entryId);
		values.put("thumb_url", entry.thumbUrl);
		values.put("web_url", entry.webUrl);
		values.put("parent_count", entry.parentCount);
		database.update("file_cache", values, "server_id=? AND id=?" , new String[]{Integer.toString(entry.serverId), Integer.toString(entry.id)});
	}

	/**
	 * The id must be resolved before the cache entry is dropped. Then the server row and all of
	 * that server's file rows are deleted.
	 */
	public void removeServer(String server) {
		if (database == null) {
			return;
		}
		int serverId = getServerId(server);
		if (serverId <= 0) {
			return;
		}
		synchronized (serverIdCache) {
			serverIdCache.remove(server);
		}
		database.delete("server_id", "id=" + serverId, null);
		database.delete("file_cache", "server_id=" + serverId, null);
	}

	/**
	 * The server column is UNIQUE, so inserting an existing name fails; SQLiteDatabase.insert
	 * reports that by returning -1 rather than throwing. serverIdCache is not touched.
	 */
	public void addServer(String server) {
		if (database == null) {
			return;
		}
		final ContentValues values = new ContentValues(1);
		values.put("server", server);
		database.insert("server_id", null, values);
	}

	/**
	 * Only successful lookups are cached, so a miss returning 0 is checked again next time and
	 * sees a later addServer. The lock is not held during the query, so two threads may both query
	 * and store the same id.
	 */
	public int getServerId(String server) {
		if (database == null) {
			return 0;
		}

		Integer serverId;
		synchronized (serverIdCache) {
			serverId = serverIdCache.get(server);
		}
		if (serverId != null) {
			return serverId;
		}

		Cursor c = null;
		try {
			c = database.query("server_id", new String[]{"id"}, "server= ?", new String[]{server}, null, null, null);
			if (c != null && c.moveToFirst()) {
				int id = c.getInt(0);
				synchronized (serverIdCache) {
					serverIdCache.put(server, id);
				}
				return id;
			}
		} finally {
			SizeFormatter.closeQuietly(c);
		}
		return 0;
	}

	/**
	 * Must be called before the first successful getInstance, since after that the open instance
	 * is reused. Example: "/data/cache" becomes "/data/cache/", and the database file is
	 * "/data/cache/Gdrive_cachedb_new".
	 */
	public static void setCacheDir(String cacheDirectory) {
		cacheDir = cacheDirectory + "/";
	}

}
