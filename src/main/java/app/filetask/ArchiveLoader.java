package app.filetask;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the entries of the archive at path into its tree, opening it first when needed.
 */
public class ArchiveLoader {

	public static void load(String path, Archive archive) throws IOException {
		if (archive instanceof ArchiveReader && !((ArchiveReader) archive).isOpen()) {
			((ArchiveReader) archive).open();
		}
		Iterator<com.pelvorix.io.model.ArchiveEntryFile> entries = archive.entryIterator();
		while (entries.hasNext()) {
			if (archive.isCancelled()) {
				return;
			}
			archive.addEntry(entries.next());
		}
		archive.setLoaded(true);
	}
}
