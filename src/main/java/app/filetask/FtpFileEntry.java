/*
 * Adapts one entry of an Apache Commons Net FTP listing to BaseFileEntry. Size, time, permissions
 * and type all come from the wrapped FTPFile as it was listed. A non-null tag marks the entry
 * hidden and stores the tag.
 */
package app.filetask;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;

public class FtpFileEntry extends BaseFileEntry {
	private org.apache.commons.net.ftp.FTPFile ftpFile;

	public FtpFileEntry(org.apache.commons.net.ftp.FTPFile file, String path, String tag) {
		super(path);
		this.ftpFile = file;
		setName(file.getName());
		if (tag != null) {
			hidden = true;
			this.tag = tag;
		}
	}

	@Override
	public boolean isDirectory() {
		// The listing's own flag, as resolveType gives it: no round trip to the server.
		return getType().isDirectory();
	}

	@Override
	public long getLastModified() {
		// A listing without a timestamp gives null here, and the entry then reports 0 as its
		// modified time.
		if (ftpFile.getTimestamp() == null)
			return 0;
		return ftpFile.getTimestamp().getTimeInMillis();
	}

	@Override
	public long getSize() {
		return ftpFile.getSize();
	}

	@Override
	protected boolean isExecutable() {
		// Executable reflects the user execute permission.
		return ftpFile.hasPermission(org.apache.commons.net.ftp.FTPFile.USER_ACCESS, org.apache.commons.net.ftp.FTPFile.EXECUTE_PERMISSION);
	}

	@Override
	protected boolean isWritable() {
		// As with isExecutable, only the user permission bit is checked, not group or world.
		return ftpFile.hasPermission(org.apache.commons.net.ftp.FTPFile.USER_ACCESS, org.apache.commons.net.ftp.FTPFile.WRITE_PERMISSION);
	}

	@Override
	protected boolean isReadable() {
		return ftpFile.hasPermission(org.apache.commons.net.ftp.FTPFile.USER_ACCESS, org.apache.commons.net.ftp.FTPFile.READ_PERMISSION);
	}

	@Override
	protected FileType resolveType() {
		// Anything not listed as a directory, links included, is treated as a plain file.
		if (ftpFile.isDirectory()) {
			return FileType.DIRECTORY;
		} else {
			return FileType.FILE;
		}
	}
}
