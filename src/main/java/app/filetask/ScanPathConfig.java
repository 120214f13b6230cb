package app.filetask;

import java.io.File;
import java.util.List;

/**
 * Where the scanner looks: the storage volumes, less the paths ScanFilter and PathFilter leave out.
 */
public class ScanPathConfig {

	private static ScanFilter filter;

	public static List<String> getRootPaths() {
		return FileIndex.getStoragePaths();
	}

	public static synchronized boolean isIgnored(String path) {
		if (filter == null) {
			filter = new ScanFilter();
		}
		return filter.isUnderExcludedPrefix(path) || filter.isIgnoredName(new File(path).getName()) || PathFilter.isExcluded(path);
	}
}
