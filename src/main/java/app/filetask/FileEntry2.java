package app.filetask;

/**
 * A file as the index knows it, compared with the disk by its modified time.
 */
public class FileEntry2 extends FileItem {

	public FileEntry2(long id, String path, String name, long lastModified, long size) {
		super(id, 0, path, name, size, lastModified);
	}

	public long getModified() {
		return lastModified;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileEntry2 && ((FileEntry2) o).id == id && String.valueOf(((FileEntry2) o).path).equals(String.valueOf(path));
	}

	@Override
	public int hashCode() {
		return (int) id + String.valueOf(path).hashCode();
	}
}
