package com.pelvorix.fs.impl.media;

import java.util.List;

/**
 * Media store steps of a rename: the rows of the old paths go, the renamed files come in.
 */
public class MediaStoreHelper {

	/**
	 * Removes the rows of renamed folders (paths ending in "/") and what lay below them.
	 */
	public static void updateDirectories(List<String> paths) throws MediaStoreInsertException {
		MediaStoreUtils.removeMediaPaths(paths, null);
	}

	public static void updateFiles(List<String> paths) throws MediaStoreInsertException {
		MediaStoreUtils.removeMediaPaths(paths, null);
	}

	public static void insertFiles(List<String> paths, String folder) throws MediaStoreInsertException {
		MediaStoreUtils.insert(paths, folder);
	}
}
