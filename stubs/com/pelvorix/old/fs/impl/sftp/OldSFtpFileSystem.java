package com.pelvorix.old.fs.impl.sftp;

/**
 * Stand-in for the SFTP file system of the SFTP plugin, which is downloaded at run time and not
 * shipped: without the plugin no SFTP session is ever open, so there is none to close.
 */
public class OldSFtpFileSystem {

	private static final OldSFtpFileSystem instance = new OldSFtpFileSystem();

	public static OldSFtpFileSystem getInstance() {
		return instance;
	}

	public void closeAll() {
	}
}
