package com.pelvorix.io.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of an archive as a File: its path is the entry's path inside the archive under "/", and
 * the archive, not the disk, answers for it. Folders hold their children.
 */
public class ArchiveEntryFile extends File {

	private final boolean directory;
	private final long size;
	private final long time;
	private final boolean encrypted;
	private final List<ArchiveEntryFile> children = new ArrayList<ArchiveEntryFile>();
	private ArchiveEntryFile parent;

	public ArchiveEntryFile(String entryName, boolean directory, long size, long time, boolean encrypted) {
		super("/" + entryName);
		this.directory = directory;
		this.size = size;
		this.time = time;
		this.encrypted = encrypted;
	}

	/**
	 * The entry's path inside the archive, without the leading "/".
	 */
	public String getEntryName() {
		return getPath().substring(1);
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public ArchiveEntryFile getChild(String name) {
		for (ArchiveEntryFile child : children) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public void addChild(ArchiveEntryFile child) {
		child.parent = this;
		children.add(child);
	}

	/**
	 * The folder entry that holds this one (the archive's root for a top entry), as the page goes up.
	 */
	@Override
	public File getParentFile() {
		return parent;
	}

	@Override
	public boolean isDirectory() {
		return directory;
	}

	@Override
	public boolean isFile() {
		return !directory;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public long length() {
		return size;
	}

	@Override
	public long lastModified() {
		return time;
	}

	@Override
	public File[] listFiles() {
		return directory ? children.toArray(new File[0]) : null;
	}
}
