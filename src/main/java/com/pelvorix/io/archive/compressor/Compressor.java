package com.pelvorix.io.archive.compressor;

import com.pelvorix.fs.util.SizeFormatter;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.filetask.Archive;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;

/**
 * A compressed single file (gzip): one entry, named as the file without its extension.
 */
public abstract class Compressor extends Archive {

	protected String path;

	public Compressor(String path) {
		super(path);
		this.path = path;
	}

	public abstract boolean isSeekable();

	public abstract InputStream openStream();

	@Override
	protected Iterator<ArchiveEntryFile> entryIterator() {
		File file = new File(path);
		ArchiveEntryFile entry = new ArchiveEntryFile(SizeFormatter.getNameWithoutExtension(path), false, -1,
				file.lastModified(), false);
		return Collections.singletonList(entry).iterator();
	}
}
