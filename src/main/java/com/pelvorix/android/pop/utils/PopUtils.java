package com.pelvorix.android.pop.utils;

import com.pelvorix.android.statistics.StatisticsManager;

import app.filetask.PathFilter;
import app.filetask.PathUtils;

import java.io.File;
import java.util.List;

/**
 * Media bookkeeping after files appeared through a task.
 */
public class PopUtils {

	/**
	 * Sorts the files below file for the media store: left-out paths, hidden ones, ones in folders
	 * the media scanner skips (".nomedia"), and the rest, which the media store is to take in
	 * (added). Returns the media kinds found, as PathUtils.getMediaType bits.
	 */
	public static int collectMediaChanges(File file, List<String> ignored, List<String> excluded, List<String> hidden, List<String> added) {
		File[] children = file.listFiles();
		if (children != null) {
			int flags = 0;
			boolean noMedia = new File(file, ".nomedia").exists();
			for (File child : children) {
				if (noMedia && child.isFile()) {
					ignored.add(child.getPath());
					continue;
				}
				if (noMedia) {
					collectMediaChanges(child, ignored, ignored, ignored, ignored);
					continue;
				}
				flags |= collectMediaChanges(child, ignored, excluded, hidden, added);
			}
			return flags;
		}
		String path = file.getPath();
		if (PathFilter.isExcluded(path)) {
			excluded.add(path);
		} else if (file.getName().startsWith(".")) {
			hidden.add(path);
		} else {
			added.add(path);
		}
		return PathUtils.getMediaType(path);
	}

	/**
	 * The media store took not every file in; the failure is reported.
	 */
	public static void handleMediaStoreError() {
		StatisticsManager.getInstance().reportEvent("media_store", "insert_failed");
	}
}
