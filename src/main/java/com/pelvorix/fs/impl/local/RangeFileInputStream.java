/*
 * Exposes a file as an InputStream that starts at a caller-given byte offset and reads to the end
 * of the file through a read-only RandomAccessFile. If opening or seeking fails, file stays null.
 * In that case reads report end of stream, available and skip return zero, and close does nothing.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RangeFileInputStream extends InputStream {
	private RandomAccessFile file;
	long length = 0;

	public RangeFileInputStream(File f, long start) {
		try {
			file = new RandomAccessFile(f, "r");
			file.seek(start);
			length = f.length();
		} catch (Exception ex) {
			ex.printStackTrace();
			file = null;
		}
	}

	@Override
	public int available() {
		if (file == null) {
			return 0;
		}

		try {
			// length is the file size taken at construction, so this counts the bytes from the
			// current pointer to that size, capped at Integer.MAX_VALUE before the cast to int.
			return (int) Math.min(length - file.getFilePointer(), Integer.MAX_VALUE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void mark(int readlimit) {
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		if (file == null) {
			return -1;
		}
		// As in the array reads, I/O errors propagate instead of returning -1.
		return file.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		if (file == null) {
			return -1;
		}

		return file.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (file == null) {
			return -1;
		}

		return file.read(buffer, offset, count);
	}

	@Override
	public void reset() {

		synchronized (this) {
			if (file != null) {
				try {
					// Rewinds to byte 0 of the file, not to the start offset given to the
					// constructor.
					file.seek(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public long skip(long byteCount) {
		if (file != null) {
			try {
				return file.skipBytes((int) byteCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
