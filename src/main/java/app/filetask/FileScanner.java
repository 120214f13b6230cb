package app.filetask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the files that a flush of the file index added or trashed on to its callbacks, on the
 * index's thread.
 */
public class FileScanner implements BatchWriter.FlushCallback {
	private static FileScanner instance;
	private final List<FileScanCallback> callbacks = new CopyOnWriteArrayList<FileScanCallback>();

	public static synchronized FileScanner getInstance() {
		if (instance == null) {
			instance = new FileScanner();
		}
		return instance;
	}

	public void addCallback(FileScanCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onFilesRemoved(List<IndexedFile> list) {
		for (IndexedFile entry : list) {
			for (FileScanCallback callback : callbacks) {
				callback.onFileRemoved(entry);
			}
		}
	}

	@Override
	public void onFilesAdded(Set<IndexedFile> set) {
		for (IndexedFile entry : set) {
			for (FileScanCallback callback : callbacks) {
				callback.onFileFound(entry);
			}
		}
	}
}
