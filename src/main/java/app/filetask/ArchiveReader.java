package app.filetask;

import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An archive of many entries that are extracted one by one into the folder the callback names.
 */
public abstract class ArchiveReader extends Archive {

	protected String fullArchivePath;
	protected String tempPath = null;
	protected long bytesDone = 0;

	public ArchiveReader(String archivePath, String fullArchivePath) {
		super(archivePath);
		this.fullArchivePath = fullArchivePath;
	}

	public abstract InputStream getEntryInputStream(String entryName);

	public abstract boolean isOpen();

	public abstract void open() throws IOException;

	public abstract void closeArchive() throws IOException;

	public abstract File extractEntry(ArchiveEntryFile entry, ArchiveCallback callback) throws IOException;

	@Override
	public void close() throws IOException {
		closeArchive();
	}

	/**
	 * Where the entry goes: its path inside the archive under the callback's folder.
	 */
	protected File getDestFile(ArchiveEntryFile entry, ArchiveCallback callback) throws IOException {
		File dest = new File(callback.getPath(), entry.getEntryName());
		String basePath = new File(String.valueOf(callback.getPath())).getCanonicalPath();
		String destPath = dest.getCanonicalPath();
		if (!destPath.equals(basePath) && !destPath.startsWith(basePath + File.separator)) {
			throw new IOException("Entry is outside the target folder: " + entry.getEntryName());
		}
		return dest;
	}

	/**
	 * The destination with its folders made, or null when the callback does not take the entry.
	 */
	protected File prepareDestFile(ArchiveEntryFile entry, ArchiveCallback callback) throws IOException {
		if (!callback.accepts(entry.getEntryName())) {
			return null;
		}
		File dest = getDestFile(entry, callback);
		dest.getParentFile().mkdirs();
		return dest;
	}
}
