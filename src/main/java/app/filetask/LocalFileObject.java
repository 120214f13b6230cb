package app.filetask;

import com.pelvorix.fs.FileEntry2;

/**
 * A local path as an entry, for listers that take their folder as an entry.
 */
public class LocalFileObject extends FileEntry2 {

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
