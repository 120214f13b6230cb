package app.filetask;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbRandomAccessFile;

/**
 * Reads an SMB file from where its random access handle stands up to its length.
 */
public class SmbRandomAccessInputStream extends InputStream {

	private final SmbRandomAccessFile file;
	private final long length;

	public SmbRandomAccessInputStream(SmbRandomAccessFile file, long length) {
		this.file = file;
		this.length = length;
	}

	@Override
	public int read() throws IOException {
		return file.getFilePointer() < length ? file.read() : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		long left = length - file.getFilePointer();
		if (left <= 0) {
			return -1;
		}
		return file.read(buffer, offset, (int) Math.min(count, left));
	}

	@Override
	public int available() throws IOException {
		return (int) Math.min(Integer.MAX_VALUE, length - file.getFilePointer());
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
