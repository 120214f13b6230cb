package com.pelvorix.fs;

/**
 * Entry abstraction shared by every file system here; getPath and getDisplayPath may return
 * different strings for the same entry.
 */
public interface FsEntry {

	String getName();
	String getPath();
	String getDisplayPath();
	
	long getSize();
	FileType getType();
	
	long getLastModified();
	long getModified();
	long getCachedModified();

	boolean isDirectory();
	boolean isHidden();

	// For Extra info
	Object putExtra(String key, Object value);
	Object getExtra(String key);
	
	// set for file entry
	void setName(String name);
	void setType(FileType type);
	
	// Check permission
	boolean checkPermission(int permission);
	
	// Sort Rank
	int getSortRank();
	void setSortRank(int rank);
	
	// Visibility
	boolean isVisible();
	void setVisible(boolean visible);
}
