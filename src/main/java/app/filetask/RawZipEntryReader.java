package app.filetask;

import com.pelvorix.io.archive.aeszip.AesZipEngine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Reads the stored (still compressed) bytes of the entries of a zip file, one entry at a time.
 */
public class RawZipEntryReader {

	private final RandomAccessReader reader;
	private final Map<String, AesZipEntry> entries = new HashMap<String, AesZipEntry>();
	private long remaining = 0;

	public RawZipEntryReader(String zipPath) throws IOException {
		reader = new RandomAccessReader(new File(zipPath));
		boolean opened = false;
		try {
			for (AesZipEntry entry : AesZipEngine.readEntries(reader)) {
				entries.put(entry.getName(), entry);
			}
			opened = true;
		} finally {
			if (!opened) {
				reader.close();
			}
		}
	}

	public void openEntry(ZipEntry entry) throws IOException {
		AesZipEntry stored = entries.get(entry.getName());
		reader.seek(stored.getHeader().getDataOffset());
		remaining = stored.getCompressedSize();
	}

	/**
	 * Fills buffer as far as the entry goes; -1 once its bytes are all read.
	 */
	public int read(byte[] buffer) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int count = (int) Math.min(buffer.length, remaining);
		int done = 0;
		while (done < count) {
			int n = reader.readBytesInto(buffer, done, count - done);
			if (n < 0) {
				break;
			}
			done += n;
		}
		remaining -= done;
		return done > 0 ? done : -1;
	}

	public void close() throws IOException {
		reader.close();
	}
}
