package com.pelvorix.fs.impl.local;

import com.pelvorix.fs.BaseFileEntry;

/**
 * Entry of a local folder listing, filled from a FileRecord. The permissions are the nine
 * characters of "rwxr-xr-x" form; the owner's three decide readable, writable and executable.
 */
public class FileItem extends BaseFileEntry {

	private final boolean link;
	private String permissions;

	public FileItem(String path, boolean link) {
		super(path);
		this.link = link;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public boolean isLink() {
		return link;
	}

	@Override
	public boolean isDirectory() {
		return getType().isDirectory();
	}

	@Override
	protected boolean isReadable() {
		return permissions == null || permissions.charAt(0) == 'r';
	}

	@Override
	protected boolean isWritable() {
		return permissions == null || permissions.charAt(1) == 'w';
	}

	@Override
	protected boolean isExecutable() {
		return permissions == null || permissions.charAt(2) == 'x';
	}
}
