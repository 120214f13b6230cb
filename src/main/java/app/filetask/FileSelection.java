package app.filetask;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the rows of the file index: extensions, categories (FileCategories), folders a
 * file lies in, and ranges of its modified times (a null bound is open).
 */
public class FileSelection {

	public final List<String> extensions = new ArrayList<String>();
	public final List<Integer> categories = new ArrayList<Integer>();
	public final List<String> folders = new ArrayList<String>();
	public Long minModified;
	public Long maxModified;
	public Long minCachedModified;
	public Long maxCachedModified;

	public void addExtension(String extension) {
		extensions.add(extension);
	}

	public void addCategory(int category) {
		categories.add(category);
	}

	public void addFolder(String folder) {
		folders.add(folder);
	}

	public void setModifiedRange(Long min, Long max) {
		minModified = min;
		maxModified = max;
	}

	public void setCachedModifiedRange(Long min, Long max) {
		minCachedModified = min;
		maxCachedModified = max;
	}
}
