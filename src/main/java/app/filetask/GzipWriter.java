/*
 * Writes every byte given to it into one gzip-compressed local file. Entry boundaries are ignored,
 * so data from several files ends up as one concatenated stream.
 */
package app.filetask;

import com.pelvorix.fs.impl.local.LocalPathChecker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipWriter implements ArchiveOutput {
	GZIPOutputStream gos;
	File file;
	
	public GzipWriter(String path) throws IOException {
		file = new File(path);
		gos = new GZIPOutputStream(new BufferedOutputStream(LocalPathChecker.openOutputStream(path)));
	}

	@Override
	public void closeEntry() {
	}

	@Override
	public void beginEntry(String name) {
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		gos.write(data, offset, length);
	}

	@Override
	public void finish() throws IOException {
		// finish writes the gzip trailer, and close in finally releases the file even if that
		// fails.
		try {
			gos.finish();
		} finally {
			gos.close();
		}
	}
}
