package app.filetask;

/**
 * A row of the file index: a file of one category, in the folder whose row id is pid.
 */
public class FileItem {

	protected long id;
	protected long pid;
	protected String path;
	protected String name;
	protected long size;
	protected long lastModified;

	public FileItem(long id, long pid, String path, String name, long size, long lastModified) {
		this.id = id;
		this.pid = pid;
		this.path = path;
		this.name = name;
		this.size = size;
		this.lastModified = lastModified;
	}

	public long getId() {
		return id;
	}

	public long getPid() {
		return pid;
	}

	/**
	 * The file's full path, or null for a row read without it.
	 */
	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
