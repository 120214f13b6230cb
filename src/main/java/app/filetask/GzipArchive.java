/*
 * Opens a local gzip file as a single decompressed stream for the Compressor base class. It
 * reports itself as not seekable, since a gzip stream can only be read forward.
 */
package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.impl.local.LocalPathChecker;
import com.pelvorix.fs.util.SizeFormatter;
import com.pelvorix.io.archive.compressor.Compressor;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipArchive extends Compressor {

	public GzipArchive(String path) {
		super(path);
	}
	
	@Override
	public boolean isSeekable() {
		return false;
	}

	@Override
	public InputStream openStream() {
		InputStream in = null;
		try {
			in = LocalPathChecker.openInputStream(FexApplication.getContext(), path);
			return new GZIPInputStream(in);
		} catch (Exception e) {
			// GZIPInputStream reads the header on construction, so a bad header throws here; the
			// raw stream is then closed and the exception rethrown unchanged.
			SizeFormatter.closeQuietly(in);
			throw sneakyThrow(e);
		}
	}

	// Lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
