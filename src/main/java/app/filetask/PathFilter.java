package app.filetask;

import com.pelvorix.android.pop.AppConstants;

/**
 * Paths that searches and the index leave out: hidden files and folders, the app's own folder and
 * the recycle bin.
 */
public class PathFilter {

	public static boolean isExcluded(String path) {
		return path.contains("/.") || path.startsWith(AppConstants.BASE_PATH + "/")
				|| path.startsWith(RecycleBinActions.getFolder() + "/");
	}
}
