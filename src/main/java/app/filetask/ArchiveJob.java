/*
 * Builds an archive from a list of local paths in two passes. A scanning pass totals sizes and
 * counts for the listener, then a writing pass walks each path recursively into an ArchiveOutput.
 * Output goes to a sibling path ending in .tmp, which replaces the target only when writing
 * completes and the listener is not cancelled. bytesDone is shared across writeFile's recursion
 * and reset by each compress call, so progress is cumulative over all files.
 */
package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalPathChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveJob {

	protected String archivePath;
	protected ProgressListener listener;
	protected long bytesDone = 0;
	private Map<String, String> options = new HashMap<>();

	public ArchiveJob(String path, ProgressListener listener, Map<String, String> options){
		super();
		this.archivePath = path;

		// A null listener becomes the no-op NONE, so later calls need no null checks.
		if (listener == null) this.listener = ProgressListener.NONE;
		else this.listener = listener;
		// A null map keeps the empty default. Otherwise the caller's own map is used, and compress
		// later puts archive_type into it.
		if (options != null) this.options = options;
	}

	public String getArchivePath() {
		return archivePath;
	}

	/**
	 * Writes one path, and for a directory everything below it, as entries named relative to
	 * parent. Example: with parent "a", file b.txt becomes entry "a/b.txt", while top-level
	 * directory "a" becomes entry "a/" and its children get parent "a".
	 */
	protected void writeFile(File file, String parent, ArchiveOutput out){
		try {
			if(!LocalPathChecker.exists(file.getPath()))
				return;
			if(listener.isCancelled())
				return;

			String name;
			if (parent == null || parent.length() < 1)
				name = file.getName();
			else
				name = parent + "/" + file.getName();

			if(LocalPathChecker.isDirectory(file.getPath())){
				out.beginEntry(name + "/");

				// Each child recurses with this directory's entry name as its parent.
				List<FsEntry> files = LocalPathChecker.listFiles(file.getPath(), Filter.acceptAll);
				for (FsEntry fsEntry : files) {
					writeFile(new File(fsEntry.getPath()), name, out);
				}

			} else {
				// Reports the bare file name and its length before any of its bytes are written.
				listener.startFile(file.getName(), LocalPathChecker.getLength(file.getPath()));
				out.beginEntry(name);
				// The same size also sets the BufferedInputStream's buffer.
				byte[] buf = new byte[1024 * 1024]; // 1M
				int len;
				InputStream in = null;
				try {
					in = new BufferedInputStream(LocalPathChecker.openInputStream(FexApplication.getContext(), file.getPath()), buf.length);
					while ((len = in.read(buf, 0, buf.length)) != -1) {
						// Cancelling stops mid-file, and the finally block still closes the stream
						// and the entry.
						if(listener.isCancelled())
							break;
						out.write(buf, 0, len);
						bytesDone += len;
						listener.updateBytes(bytesDone);
					}
				} finally {
					if (in != null) {
						in.close();
					}
					// Closing the entry in finally keeps the output consistent even when a read
					// throws.
					out.closeEntry();
				}
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public void compress(List<String> files) throws IOException {
		try {
			// Prevents byte counts from an earlier compress call carrying over.
			bytesDone = 0;

			File file = new File(getArchivePath());

			// Creates the archive's parent directory, through the factory instance when one
			// exists, else directly.
			if (!LocalPathChecker.exists(file.getParentFile().getAbsolutePath())) {
				if (FileObjectFactory.getInstance() != null)
					FileObjectFactory.getInstance().mkdirs(file.getParentFile().getAbsolutePath());
				else
					LocalPathChecker.mkdirs(file.getParentFile().getAbsolutePath());
			}

			// Scanning opens no output, so a cancel during the scan returns before any file is
			// created.
			final ArchiveScanner scanner = new ArchiveScanner(listener);
			for (String string : files) {
				scanner.scan(new File(string));
			}

			if(listener.isCancelled())
				return;

			// The count passed is files plus directories, and the size is the scanned byte total.
			listener.reportEntry(new File(archivePath).getName(), scanner.getTotalSize(), scanner.getFileCount() + scanner.getDirectoryCount());

			String type = ArchiveTypes.getType(archivePath);

			options.put("archive_type", type);
			// Any existing archive at archivePath stays untouched while the temporary file is
			// written.
			final String tmp = archivePath + ".tmp";
			ArchiveOutput out = ArchiveWriterFactory.create(tmp, options);

			// Set only after every writeFile returns; the finally block deletes the temporary file
			// when it is still false.
			boolean written = false;
			try {
				for (String string : files) {
					writeFile(new File(string), "", out);
				}
				written = true;
			} catch (Throwable t){
				t.printStackTrace();
				// Other throwables are wrapped in an IOException that keeps only their message.
				if(t instanceof IOException) throw (IOException)t;
				throw new IOException(t.getMessage());
			} finally {
				out.finish();
				// a failed run leaves no partial temporary archive behind
				if (!written)
					FileObjectFactory.getInstance().delete(new File(tmp).getCanonicalPath());
			}

			final File tmpArchive = new File(tmp);

			// A cancel during writing returns normally from writeFile, so written is true; this
			// check is what discards the partial archive.
			if (listener.isCancelled()) {
				FileObjectFactory.getInstance().delete(tmpArchive.getCanonicalPath());
				return;
			}

			// The old archive is removed only now, just before the rename.
			if (LocalPathChecker.exists(archivePath))
				FileObjectFactory.getInstance().delete(archivePath);

			if (tmpArchive != null && tmpArchive.exists()) {
				FileObjectFactory.getInstance().rename(FileObjectFactory.getInstance().getFileObject(tmpArchive.getAbsolutePath()), archivePath);
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// Lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
