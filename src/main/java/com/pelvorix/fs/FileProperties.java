package com.pelvorix.fs;

/**
 * What a file's properties page shows: kind, size or counts of a folder's children, times and
 * access.
 */
public class FileProperties {

	public String path;
	public boolean isDirectory = false;
	public int folderCount = 0;
	public int fileCount = 0;
	public String typeName = null;
	public long size = 0;
	public long lastModified = 0;
	public long createTime = 0;
	public boolean canRead = true;
	public boolean canWrite = true;
	public boolean isHidden = false;
	/**
	 * The SMB type of a network entry (share, server, workgroup...), 0 when unknown.
	 */
	public int smbType = 0;

	public FileProperties(String path) {
		this.path = path;
	}

	public void setSmbType(int smbType) {
		this.smbType = smbType;
	}
}
