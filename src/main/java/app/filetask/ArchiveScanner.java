package app.filetask;

import java.io.File;

/**
 * First pass over the files to archive: counts files and folders and adds up the file sizes.
 */
public class ArchiveScanner {

	private final ProgressSink sink;
	private long totalSize = 0;
	private int fileCount = 0;
	private int directoryCount = 0;

	public ArchiveScanner(ProgressSink sink) {
		this.sink = sink;
	}

	public void scan(File file) {
		if (sink.isCancelled() || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			directoryCount++;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					scan(child);
				}
			}
		} else {
			fileCount++;
			totalSize += file.length();
		}
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getFileCount() {
		return fileCount;
	}

	public int getDirectoryCount() {
		return directoryCount;
	}
}
