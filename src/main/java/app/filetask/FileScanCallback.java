package app.filetask;

/**
 * Told of each file the scanner found new on the storage, and of each file gone from it.
 */
public interface FileScanCallback {
	void onFileFound(IndexedFile entry);

	void onFileRemoved(IndexedFile entry);
}
