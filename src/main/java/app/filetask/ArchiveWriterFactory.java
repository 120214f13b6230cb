package app.filetask;

import com.pelvorix.fs.impl.local.LocalPathChecker;
import com.pelvorix.io.archive.aeszip.AesZipArchive;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Opens archives for reading and for writing by their type.
 */
public class ArchiveWriterFactory {

	/**
	 * Options: "archive_type" (ArchiveTypes) and "compress_level" (0-9) for a zip.
	 */
	public static ArchiveOutput create(String path, Map<String, String> options) throws IOException {
		if (ArchiveTypes.GZIP.equals(options.get("archive_type"))) {
			return new GzipWriter(path);
		}
		String level = options.get("compress_level");
		return new ZipArchiveWriter(new BufferedOutputStream(LocalPathChecker.openOutputStream(path)),
				level == null || level.length() == 0 ? Deflater.DEFAULT_COMPRESSION : Integer.parseInt(level));
	}

	/**
	 * A reader for the archive at path; a zip's entries may be AES encrypted.
	 */
	public static Archive open(String path, String encoding, boolean readOnly, String password) {
		if (ArchiveTypes.GZIP.equals(ArchiveTypes.getType(path))) {
			return new GzipArchive(path);
		}
		Archive archive = new AesZipArchive(path, path);
		archive.setPassword(password);
		return archive;
	}
}
