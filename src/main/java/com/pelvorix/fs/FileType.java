package com.pelvorix.fs;

/**
 * Kind of an entry. UNRESOLVED means the entry has not looked yet (see BaseFileEntry.getType);
 * DIRECTORY is the same type as FOLDER under the name some file systems use.
 */
public enum FileType {
	UNRESOLVED, FILE, FOLDER, ADB_FOLDER, PCS;

	public static final FileType DIRECTORY = FOLDER;

	/**
	 * A path ending in '/' names a folder, any other a file.
	 */
	public static FileType fromPath(String path) {
		return path.endsWith("/") ? FOLDER : FILE;
	}

	public boolean isFile() {
		return this == FILE;
	}

	public boolean isDirectory() {
		return this == FOLDER || this == ADB_FOLDER || this == PCS;
	}

	/**
	 * A root that no real folder backs (the cloud root).
	 */
	public boolean isVirtual() {
		return this == PCS;
	}
}
