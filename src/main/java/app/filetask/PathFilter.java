package app.filetask;

import com.pelvorix.android.pop.AppConstants;

/**
 * Paths that searches and the index leave out: hidden files and folders, and the app's own folder.
 */
public class PathFilter {

	public static boolean isExcluded(String path) {
		return path.contains("/.") || path.startsWith(AppConstants.BASE_PATH + "/");
	}
}
