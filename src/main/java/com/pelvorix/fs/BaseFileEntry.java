/*
 * Holds one file system entry's paths, name, type, size, times and flags in plain fields, filled
 * by constructors and setters, with some values computed lazily on first read. absolutePath is
 * what getDisplayPath formats for display, while path drives existence checks, equality and
 * hashing. getName derives the name from path when none is set, getType asks the overridable
 * resolveType while the type is UNRESOLVED, and getCachedModified keeps the first last-modified
 * value it reads. Subclasses override resolveType, getName and the size and time getters to supply
 * values from elsewhere.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.FileUtils;

public class BaseFileEntry implements FsEntry {

	protected String absolutePath;
	protected String path;
	protected String name;
	/**
	 * UNRESOLVED makes the first getType call ask resolveType; the base resolveType returns this
	 * field, so an entry built without a type stays UNRESOLVED.
	 */
	protected FileType type = FileType.UNRESOLVED;
	
	/**
	 * -1 marks a size or time that has not been set.
	 */
	protected long size = -1;
	protected long lastModified = -1;
	
	/**
	 * -1 means not cached yet; once getCachedModified stores a real value it never refreshes, but
	 * a stored -1 makes the next call read getLastModified again.
	 */
	protected long cachedModified = -1;
	
	/**
	 * Created only by the first putExtra; until then getExtra returns null for every key.
	 */
	protected TypedMap extras = null;
	protected boolean hidden = false;
	protected String tag = null;
	/**
	 * setName puts this back to -2 whenever the name actually changes.
	 */
	protected int rank = -2;
	protected boolean visible = true;
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * All three default to true and only writable has a setter here, so checkPermission reports
	 * read and execute as granted unless a subclass overrides the getters.
	 */
	private boolean readable = true;
	private boolean writable = true;
	private boolean executable = true;

	public BaseFileEntry() {
		
	}

	public BaseFileEntry(String absolutePath) {
		super();
		this.absolutePath = absolutePath;
		this.path = absolutePath;
	}

	public BaseFileEntry(String path, FileType type) {
		super();
		this.absolutePath = path;
		this.path = path;
		this.type = type;
	}

	public BaseFileEntry(String absolutePath, String path) {
		super();
		this.absolutePath = absolutePath;
		this.path = path;
	}

	public BaseFileEntry(String absolutePath, String path, FileType type) {
		super();
		this.absolutePath = absolutePath;
		this.path = path;
		this.type = type;
	}
	
	public Object putExtra(String key, Object value){
		if(extras == null){
			extras = new TypedMap();
		}
		return extras.put(key, value);
	}
	
	public void setSize(long size){
		this.size = size;
	}
	
	public void setType(FileType type){
		this.type = type;
	}
	
	/**
	 * Renames by replacing everything from the last occurrence of the old name to the end of each
	 * path, e.g. name "a.txt" with path "/sd/a.txt" becomes "/sd/b.txt" after setName("b.txt"). A
	 * path that lacks the old name is left as it is, and when no name was set before, only the
	 * field changes.
	 */
	public void setName(String name) {

		// Returning early on an unchanged name keeps the current sort rank.
		if(this.name == null && name == null)
			return;
		
		if(this.name != null && this.name.equals(name))
			return;
		
		if(this.name != null){
			String oname = this.name;
			int ai = absolutePath.lastIndexOf(oname);
			int pi = path.lastIndexOf(oname);
			if(ai >= 0)
				absolutePath = absolutePath.substring(0, ai) + name;
			if(pi >= 0)
				path = path.substring(0, pi) + name;
		}
		this.name = name;
		this.rank = -2;
	}

	public void setLastModified(long last) {
		this.lastModified = last;
	}

	public void setWritable(boolean b) {
		this.writable = b;
	}

	/**
	 * Only the single values 1, 2 and 4 are recognised; any other value, including combined bits
	 * such as 3, returns false.
	 */
	@Override
	public boolean checkPermission(int perm) {

		boolean resut = false;

		// 1 = read, 2 = write, 4 = execute
		switch (perm) {
		case 1:
			resut = isReadable();
			break;
		case 4:
			resut = isExecutable();
			break;
		case 2:
			resut = isWritable();
			break;
		}

		return resut;
	}

	public Object getExtra(String key) {
		return extras != null ? extras.get(key) : null;
	}

	public void setSortRank(int rank) {
		this.rank = rank;
	}
	
	public boolean isDirectory() {
		return false;
	}

	/**
	 * Asks the entry's file system whether the entry is there.
	 */
	public boolean exists() {
		// Checks path, not the display path held in absolutePath.
		return FileObjectFactory.getInstance().exists(getPath());
	}

	public String getPath() {
		return path;
	}

	/**
	 * Equal to any FsEntry whose path FileUtils.isSamePath matches; an entry with a null path
	 * equals only itself.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof FsEntry) {
    		FsEntry e = (FsEntry) o;
    		if (path != null) {
    			return FileUtils.isSamePath(path, e.getPath());
    		}
    	}
		
		return false;
	}

	public int hashCode() {
		// Entries that equal hash alike: by the path as isSamePath compares it.
		return path != null ? FileUtils.normalizePath(path).hashCode() : super.hashCode();
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getSize() {
		return size;
	}

	protected boolean isExecutable() {
		return executable;
	}

	public String getName() {
		// The derived name is kept, so later changes to path are not seen here; an empty string
		// replaces a null result, so this method never returns null.
		if (name == null) {
			name = FileUtils.getFileName(path);
		}

		if(name == null)
			name = "";
		
		return name;
	}

	protected boolean isWritable() {
		return writable;
	}

	public String getDisplayPath() {
		return FileUtils.formatDisplayPath(absolutePath);
	}

	// The path shown for the entry when it differs from the real one.
	public void setDisplayPath(String displayPath) {
		this.absolutePath = displayPath;
	}

	public FileType getType() {
		// The resolved type is stored only once it is no longer UNRESOLVED; otherwise resolveType
		// runs again on the next call.
		if (type == FileType.UNRESOLVED) {
			type = resolveType();
		}
		return type;
	}

	public long getModified() {
		// Goes through getLastModified, so a subclass override of that method changes this result
		// too.
		return getLastModified(); 
	}

	public long getCachedModified() {
		if (cachedModified == -1) {
			cachedModified = getLastModified();
		}
		return cachedModified;
	}

	protected boolean isReadable() {
		return readable;
	}

	protected FileType resolveType() {
		return type;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String toString() {
		return getPath();
	}

	public int getSortRank() {
		return rank;
	}

}
