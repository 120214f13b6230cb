/*
 * Builds an entry from a path, from a path plus a directory flag, or from a parent entry and a
 * child name, setting the name and type from the path where it can.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.FileUtils;

public class ChildFileEntry extends BaseFileEntry {

	public ChildFileEntry(String path) {
		super(path);
		name = FileUtils.getFileName(path);
		// Without a trailing slash the type stays UNRESOLVED, and the base resolveType keeps it
		// that way.
		if(path.endsWith("/"))
			type = FileType.fromPath(path);
	}

	public ChildFileEntry(String path, boolean isDir) {
		super(path);
		name = FileUtils.getFileName(path);
		if(isDir) {
			type = FileType.FOLDER;
			return;
		}
		type = FileType.FILE;
	}

	/**
	 * The name is not set here, so getName derives it later from path. For example, parent "/sd"
	 * with child "a" gives "/sd/a".
	 */
	public ChildFileEntry(FsEntry parent, String child) {
		super();
		// When the parent's display and real paths agree, one joined string serves as both.
		// Otherwise each is joined separately, so the child keeps the parent's display/real split.
		if (parent.getDisplayPath().equals(parent.getPath())) {
			String path;
			if (parent.getDisplayPath().endsWith("/")){
				path = parent.getDisplayPath() + child;
			} else { 
				path = parent.getDisplayPath() + "/" + child;
			}
			this.path = path;
			this.absolutePath = path;
		} else {
			if (parent.getDisplayPath().endsWith("/")){
				absolutePath = parent.getDisplayPath() + child;
			}else{
				absolutePath = parent.getDisplayPath() + "/" + child;
			}
			if (parent.getPath().endsWith("/")) {
				path = parent.getPath() + child;
			} else {
				path = parent.getPath() + "/" + child;
			}
		}
	}
}
