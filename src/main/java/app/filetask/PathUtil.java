package app.filetask;

import com.pelvorix.android.util.FileTypeUtils;

/**
 * The category under which LatestOpenStore keeps an opened file.
 */
class PathUtil {

	/**
	 * The file's kind (FileTypeUtils); 100, kept under none, for a name without a suffix or with
	 * one of no known kind.
	 */
	static int categoryOf(String path, String suffix) {
		int type = suffix == null ? -1 : FileTypeUtils.getFileType(path);
		return type == -1 ? 100 : type;
	}
}
