/*
 * Entry that forwards the directory flag, size, last-modified time and type to a source entry, and
 * copies its path and name at construction. The display path is built lazily as getScheme() plus
 * the source path without its first character, so "/a/b" becomes getScheme() + "a/b".
 */
package com.pelvorix.fs;

import com.pelvorix.fs.impl.local.LocalFileItem;

import java.io.File;

public abstract class WrappedFileEntry extends BaseFileEntry {
	
	private FsEntry source = null;
	
	public WrappedFileEntry(File file) {
		this(new LocalFileItem(file));
	}
	
	public WrappedFileEntry(FsEntry source) {
		super();
		this.path = source.getPath();
		this.source = source;
		this.name = source.getName();
	}
	
	public void setName(String name) {
		// Builds absolutePath first; without it, the base setName would call lastIndexOf on a null
		// absolutePath.
		if (absolutePath == null)
			getDisplayPath();
		
		super.setName(name);
	}

	public boolean isDirectory() {
		return source.isDirectory();
	}
	
	public long getLastModified() {
		return source.getLastModified();
	}

	protected abstract String getScheme();

	public long getSize() {
		return source.getSize();
	}

	public String getDisplayPath() {
		// With a null or empty source path, absolutePath stays null and null is passed on to
		// formatDisplayPath.
		if (absolutePath == null && source.getPath()!=null && source.getPath().length()>0) {
			absolutePath = getScheme() + source.getPath().substring(1, source.getPath().length());
		}
		return super.getDisplayPath();
	}

	protected FileType resolveType() {
		// Any source type for which isFile is false maps to FOLDER.
		if (source.getType().isFile())
			return FileType.FILE;
		else
			return FileType.FOLDER;
	}
}
