/*
 * File entry whose name can come from a separate displayName, never a directory, and whose
 * resolved type is always FILE. getName prefers displayName and otherwise takes the file name of
 * absolutePath.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.FileUtils;

public class NamedFileEntry extends BaseFileEntry {

	protected String displayName;
	protected ParentEntry parent;
	
	public NamedFileEntry(String absolutePath) {
		super(absolutePath, FileType.FILE);
	}
	
	public NamedFileEntry(String path, FileType type) {
		super(path, type);
	}
	
	public NamedFileEntry(String path, FileType type, String displayName) {
		super(path, type);
		this.displayName = displayName;
	}

	/**
	 * An entry listed under parent.
	 */
	public NamedFileEntry(String path, ParentEntry parent, String displayName) {
		super(path, FileType.FILE);
		this.parent = parent;
		this.displayName = displayName;
	}

	public NamedFileEntry(String absolutePath, String path, FileType type, String displayName) {
		super(absolutePath, path, type);
		this.displayName = displayName;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public boolean isDirectory() {
		return false;
	}

	public String getName() {
		if (displayName != null) {
			return displayName;
		}
		
		// Derived from absolutePath, not from path, and not stored, so it is recomputed on each
		// call.
		return FileUtils.getFileName(absolutePath);
	}

	protected FileType resolveType() {
		return FileType.FILE;
	}
}
