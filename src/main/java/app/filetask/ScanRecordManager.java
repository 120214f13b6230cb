package app.filetask;

import java.util.LinkedList;

/**
 * The files the scanner found since the app started, the newest last; the oldest go beyond 100.
 */
public class ScanRecordManager {
	private static ScanRecordManager instance;
	private final LinkedList<IndexedFile> records = new LinkedList<IndexedFile>();

	public static synchronized ScanRecordManager getInstance() {
		if (instance == null) {
			instance = new ScanRecordManager();
		}
		return instance;
	}

	public synchronized void add(IndexedFile entry) {
		records.add(entry);
		if (records.size() > 100) {
			records.removeFirst();
		}
	}
}
