package app.filetask;

import java.io.IOException;

/**
 * Writes an archive entry by entry: beginEntry, the entry's data, closeEntry; finish ends it.
 */
public interface ArchiveOutput {
	void beginEntry(String name) throws IOException;

	void write(byte[] data, int offset, int length) throws IOException;

	void closeEntry() throws IOException;

	void finish() throws IOException;
}
