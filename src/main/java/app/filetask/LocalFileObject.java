package app.filetask;

import com.pelvorix.fs.BaseFileEntry;

/**
 * A local path as an entry, for listers that take their folder as an entry.
 */
public class LocalFileObject extends BaseFileEntry {

	public LocalFileObject() {
	}

	public LocalFileObject(String path) {
		super(path);
	}

	public void setPath(String path) {
		this.path = path;
		this.absolutePath = path;
	}
}
