package app.filetask;

import android.app.Activity;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;
import com.pelvorix.io.archive.compressor.Compressor;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Extracts each archive into a folder beside it named as the archive without its extension; a
 * gzip becomes the file it holds. The password of encrypted entries is asked for once through a
 * MessageDecision; a wrong one ends the run with the wrong-password message.
 */
public class ExtractOperation extends Task {

	private final List<FsEntry> sourceFiles;
	private String password;

	public ExtractOperation(List<FsEntry> sourceFiles) {
		this.sourceFiles = sourceFiles;
		this.restartable = true;
	}

	public static ExtractOperation execute(Activity activity, List<FsEntry> files, OperationListener listener) {
		ExtractOperation operation = new ExtractOperation(files);
		if (listener != null) {
			operation.addStatusListener(listener);
		}
		new OperationProgressDialog(activity, activity.getString(R.string.notify_extracting), operation).show();
		operation.restart();
		return operation;
	}

	public List<FsEntry> getSourceFiles() {
		return sourceFiles;
	}

	@Override
	public boolean canRun() {
		stats.totalItems = sourceFiles.size();
		for (FsEntry source : sourceFiles) {
			if (resumeAfterDecision()) {
				return false;
			}
			stats.title = source.getName();
			dispatchInfo(stats);
			Archive archive = ArchiveWriterFactory.open(source.getPath(), null, true, null);
			String parent = new File(source.getPath()).getParent();
			try {
				if (archive instanceof Compressor) {
					copy(((Compressor) archive).openStream(),
							new File(parent, SizeFormatter.getNameWithoutExtension(source.getPath())));
				} else {
					ArchiveLoader.load(source.getPath(), archive);
					extract((ArchiveReader) archive, archive.getRootFile(),
							parent + "/" + SizeFormatter.getNameWithoutExtension(source.getPath()));
				}
			} catch (Exception e) {
				String message = String.valueOf(e.getMessage());
				if (message.contains("WRONG PASSWORD")) {
					message = FexApplication.getInstance().getString(2131362896);
				}
				setResult(10000, new TaskResult.ErrorInfo(message, e));
				return false;
			} finally {
				try {
					archive.close();
				} catch (IOException e) {
				}
			}
			stats.completedItems++;
			dispatchInfo(stats);
		}
		return true;
	}

	private void extract(final ArchiveReader archive, ArchiveEntryFile dir, final String destDir) throws IOException {
		for (File child : dir.listFiles()) {
			ArchiveEntryFile entry = (ArchiveEntryFile) child;
			if (entry.isDirectory()) {
				archive.getDestFile(entry, new ExtractCallback(destDir)).mkdirs();
				extract(archive, entry, destDir);
				continue;
			}
			if (entry.isEncrypted() && password == null && getDecisionListener() != null) {
				password = requestDecision(DecisionListener.MessageDecision.class).message;
			}
			archive.extractEntry(entry, new ExtractCallback(destDir));
		}
	}

	public static void copy(InputStream in, File dest) throws IOException {
		OutputStream out;
		try {
			out = new FileOutputStream(dest);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Takes every entry into destDir, gives the password as its name and stops with the task.
	 */
	private class ExtractCallback extends ArchiveCallback.DefaultCallback {
		private final String destDir;

		ExtractCallback(String destDir) {
			this.destDir = destDir;
		}

		@Override
		public String getName() {
			return password;
		}

		@Override
		public String getPath() {
			return destDir;
		}

		@Override
		public void updateBytes(long bytes) {
			stats.processedSize = bytes;
		}

		@Override
		public boolean isCancelled() {
			return resumeAfterDecision();
		}
	}
}
