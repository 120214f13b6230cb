package app.filetask;

import android.database.Cursor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the file index in step with the disk: a full scan fills its tables anew, file events add,
 * update and remove single rows, and each flush writes what is pending.
 */
public class ScanManager {

	private static final ScanManager instance = new ScanManager();
	private final Map<String, FileStore> stores = new HashMap<String, FileStore>();

	public static ScanManager getInstance() {
		return instance;
	}

	public synchronized void init() {
		stores.clear();
		for (String table : DatabaseHelper.CATEGORIES) {
			FileStore store = new FileStore(table);
			store.execute();
			stores.put(table, store);
		}
	}

	private synchronized FileStore store(String table) {
		if (stores.isEmpty()) {
			init();
		}
		return stores.get(table);
	}

	/**
	 * A full scan starts: the tables are emptied, to be filled by the scan.
	 */
	public void beginScan() {
		for (String table : DatabaseHelper.CATEGORIES) {
			DatabaseHelper.getInstance().clear(table);
		}
	}

	public void addFile(String table, File file) {
		store(table).addFile(new IndexedFile(0, file.getPath(), file.getName(), file.lastModified(), file.length()));
	}

	/**
	 * A full scan's files are not news: they are written without being handed on.
	 */
	public void endScan() {
		flush(null);
	}

	/**
	 * Writes the pending rows of every table; the files added or removed go to the FileScanner.
	 */
	public void flush() {
		flush(FileScanner.getInstance());
	}

	private void flush(BatchWriter.FlushCallback callback) {
		for (String table : DatabaseHelper.CATEGORIES) {
			store(table).flushWith(callback);
		}
	}

	/**
	 * A file was created (1), changed (2) or removed (3); its row follows.
	 */
	public void handleFileEvent(int eventId, int operate, String path, int pathType) {
		File file = new File(path);
		String table = DatabaseHelper.tableOf(file.getName());
		final FileStore store = store(table);
		String folder = file.getParent() + "/";
		Cursor cursor = DatabaseHelper.getInstance().query(table + "view", new String[] {"_id"}, "path=? AND name=?",
				new String[] {folder, file.getName()});
		try {
			while (cursor.moveToNext()) {
				if (eventId == 2 && file.isFile()) {
					store.updateFile(new IndexedFile(cursor.getLong(0), path, file.getName(), file.lastModified(), file.length()));
					return;
				}
				store.removeFile(new IndexedFile(cursor.getLong(0), path, file.getName(), 0, 0));
			}
		} finally {
			cursor.close();
		}
		if (eventId != 3 && file.isFile() && !ScanPathConfig.isIgnored(path)) {
			addFile(table, file);
		}
	}

	/**
	 * A folder changed beyond single events: it is scanned again, a file with a row as changed, others as new.
	 */
	public void handlePathEvent(int eventId, String path) {
		File folder = new File(path);
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile()) {
					handleFileEvent(2, 8, child.getPath(), 2);
				}
			}
		}
	}
}
