package app.filetask;

import java.util.LinkedList;

/**
 * The files the scanner found since the app started, the newest last; the oldest go beyond 100.
 */
public class ScanRecordManager {
	private static ScanRecordManager instance;
	private final LinkedList<FileEntry2> records = new LinkedList<FileEntry2>();

	public static synchronized ScanRecordManager getInstance() {
		if (instance == null) {
			instance = new ScanRecordManager();
		}
		return instance;
	}

	public synchronized void add(FileEntry2 entry) {
		records.add(entry);
		if (records.size() > 100) {
			records.removeFirst();
		}
	}
}
