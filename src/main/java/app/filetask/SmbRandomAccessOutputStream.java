package app.filetask;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Writes an SMB file from offset on, keeping what stands before it.
 */
public class SmbRandomAccessOutputStream extends OutputStream {

	private final SmbRandomAccessFile file;

	public SmbRandomAccessOutputStream(SmbFile smbFile, long offset) throws IOException {
		file = new SmbRandomAccessFile(smbFile, "rw");
		file.seek(offset);
	}

	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		file.write(buffer, offset, count);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
