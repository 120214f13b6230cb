/*
 * Writes entries into a zip stream over a caller-supplied OutputStream. Each beginEntry starts a
 * new entry by name with default settings, writes go into it, and finish closes the zip stream
 * together with the underlying stream.
 */
package app.filetask;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiveWriter implements ArchiveOutput {

	ZipOutputStream zos;
	ZipEntry current = null;
	
	public ZipArchiveWriter(OutputStream os, int level) {
		zos = new ZipOutputStream(os);
		// DEFAULT_COMPRESSION leaves the stream's level unchanged; any other value, such as 0 to
		// 9, is applied.
		if(level != Deflater.DEFAULT_COMPRESSION)
			zos.setLevel(level);
	}


	@Override
	public void closeEntry() throws IOException {
		zos.closeEntry();
	}

	@Override
	public void beginEntry(String name) throws IOException {
		ZipEntry e = new ZipEntry(name);
		zos.putNextEntry(e);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		zos.write(data, offset, length);
	}

	@Override
	public void finish() throws IOException {
		zos.close();
	}
}
