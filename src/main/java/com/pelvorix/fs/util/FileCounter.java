package com.pelvorix.fs.util;

import java.io.File;
import java.util.List;

/**
 * Walks files and folders, counting the files and adding up their sizes; the visitor hears of each
 * file after it is counted. cancel stops the walk at the next file.
 */
public class FileCounter {

	public interface FileVisitor {
		void onFile(File file);
	}

	private final FileVisitor visitor;
	private volatile boolean cancelled = false;
	private long fileCount = 0;
	private long totalSize = 0;

	public FileCounter(FileVisitor visitor) {
		this.visitor = visitor;
	}

	public void countFiles(List<File> files) {
		for (File file : files) {
			if (cancelled) {
				return;
			}
			count(file);
		}
	}

	private void count(File file) {
		if (cancelled) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					count(child);
				}
			}
			return;
		}
		fileCount++;
		totalSize += file.length();
		if (visitor != null) {
			visitor.onFile(file);
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public long getFileCount() {
		return fileCount;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
