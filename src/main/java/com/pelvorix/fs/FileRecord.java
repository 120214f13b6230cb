package com.pelvorix.fs;

/**
 * One raw record of a folder listing, as the lister reports it before it becomes an entry.
 */
public class FileRecord {

	public String name;
	public String path;
	public boolean directory;
	public long size;
	public long lastModified;
	public String permissions;
	public boolean isLink;
	public int tag;

	public FileRecord(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public long getModified() {
		return lastModified;
	}

	public long getCachedModified() {
		return lastModified;
	}
}
