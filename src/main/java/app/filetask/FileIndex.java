package app.filetask;

import com.pelvorix.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes that the file index covers.
 */
public class FileIndex {

	public static List<String> getStoragePaths() {
		return FileUtils.getStoragePaths();
	}

	/**
	 * Paths relative to a volume ("Android/data/x") under every volume; absolute ones as they are.
	 */
	public static List<String> of(List<String> paths) {
		List<String> result = new ArrayList<String>();
		for (String path : paths) {
			if (path.startsWith("/")) {
				result.add(path);
				continue;
			}
			for (String root : getStoragePaths()) {
				result.add(root + "/" + path);
			}
		}
		return result;
	}
}
