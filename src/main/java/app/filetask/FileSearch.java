package app.filetask;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds files under a folder by the conditions of a pattern "key=value&&key=value": searchPath
 * (a folder, or a category page such as music://, whose files are searched), keyword (words, one
 * of them part of the name, any case), category (a table of the file index:
 * image, video, audio, text, apk, zip, encrypt, generic), minSize and maxSize (bytes), minDate
 * and maxDate (modified, ms) and recursion (true also searches the sub folders); sort=size or sort=date puts the largest
 * or newest first. A category is read from the index when it holds files there, anything else from
 * the disk.
 */
public class FileSearch {

	private final String searchPath;
	private final Map<String, String> conditions = new HashMap<String, String>();

	public FileSearch(String path, String pattern) {
		for (String pair : pattern.split("&&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				conditions.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		String folder = conditions.containsKey("searchPath") ? conditions.get("searchPath") : path;
		searchPath = folder.endsWith("/") ? folder : folder + "/";
	}

	/**
	 * Whether the path lies under the search folder, is not left out and has the keyword.
	 */
	static boolean isAccepted(FileSearch search, String path) {
		if (!path.startsWith(search.searchPath) && !FileUtils.isCategoryPath(search.searchPath) || PathFilter.isExcluded(path)) {
			return false;
		}
		String keyword = search.conditions.get("keyword");
		if (keyword == null) {
			return true;
		}
		for (String word : keyword.trim().toLowerCase().split(" +")) {
			if (new File(path).getName().toLowerCase().contains(word)) {
				return true;
			}
		}
		return false;
	}

	private long number(String key, long none) {
		String value = conditions.get(key);
		return value == null ? none : Long.parseLong(value);
	}

	private boolean accepts(File file) {
		if (!isAccepted(this, file.getPath())) {
			return false;
		}
		long size = file.length();
		long time = file.lastModified();
		if (size < number("minSize", 0) || size > number("maxSize", Long.MAX_VALUE)
				|| time < number("minDate", 0) || time > number("maxDate", Long.MAX_VALUE)) {
			return false;
		}
		String category = conditions.get("category");
		return category == null || category.equals(DatabaseHelper.tableOf(file.getName()));
	}

	public List<FsEntry> search() {
		List<FsEntry> results = new ArrayList<FsEntry>();
		String category = conditions.get("category");
		if (category != null && Arrays.asList(DatabaseHelper.CATEGORIES).contains(category)) {
			DatabaseHelper.getInstance().queryPaged(new FileSearch$5(this, results), category + "view",
					new String[] {"path", "name", "size", "lastmodified"}, "path LIKE ?", new String[] {searchPath + "%"}, null, null);
			if (!"true".equals(conditions.get("recursion"))) {
				for (Iterator<FsEntry> it = results.iterator(); it.hasNext(); ) {
					if (it.next().getPath().indexOf('/', searchPath.length()) >= 0) {
						it.remove();
					}
				}
			}
		}
		if (results.isEmpty() && FileUtils.isCategoryPath(searchPath)) {
			// a category page (music://): the files it lists
			results.addAll(FileObjectFactory.getInstance().listFiles(searchPath));
		} else if (results.isEmpty()) {
			walk(new File(searchPath), "true".equals(conditions.get("recursion")), results);
		}
		for (Iterator<FsEntry> it = results.iterator(); it.hasNext(); ) {
			if (!accepts(new File(it.next().getPath()))) {
				it.remove();
			}
		}
		if ("size".equals(conditions.get("sort"))) {
			Collections.sort(results, new FileSearch$1(this));
		} else if ("date".equals(conditions.get("sort"))) {
			Collections.sort(results, new FileSearch$2(this));
		}
		return results;
	}

	private void walk(File dir, boolean recursive, List<FsEntry> results) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Task task = Task.currentTask();
		for (File child : children) {
			if (task != null && task.resumeAfterDecision()) {
				return;
			}
			if (child.isDirectory()) {
				if (recursive && !PathFilter.isExcluded(child.getPath() + "/")) {
					walk(child, true, results);
				}
			} else {
				results.add(new LocalFileItem(child));
			}
		}
	}
}
