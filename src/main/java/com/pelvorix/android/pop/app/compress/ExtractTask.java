package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.io.archive.compressor.Compressor;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.filetask.Archive;
import app.filetask.ArchiveCallback;
import app.filetask.ArchiveReader;
import app.filetask.ArchiveWriterFactory;
import app.filetask.ExtractOperation;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Extracts the named entries of an archive, folders with their content, into extractDir on a
 * thread of its own; the listener hears of the start and the end on the UI thread.
 */
public class ExtractTask {

	private final String archivePath;
	private final String encoding;
	private final String extractDir;
	private final String password;
	private final List<String> entryPaths;
	private ExtractListener listener;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public ExtractTask(BaseDevicePage page, Context context, String archivePath, String encoding, String extractDir,
			String password, List<String> entryPaths, boolean withFullPath, boolean showProgress, int mode, ExtractListener listener) {
		this.archivePath = archivePath;
		this.encoding = encoding;
		this.extractDir = extractDir;
		this.password = password;
		this.entryPaths = entryPaths;
		this.listener = listener;
	}

	public void setListener(ExtractListener listener) {
		this.listener = listener;
	}

	public void startExtract() {
		post(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Archive archive = ArchiveWriterFactory.open(archivePath, encoding, true, password);
				try {
					archive.setPassword(password);
					archive.load();
					for (String path : entryPaths) {
						ArchiveEntryFile entry = archive.getEntry(path);
						if (entry != null && archive instanceof Compressor) {
							// A gzip's one entry is its whole stream.
							File file = new File(extractDir, entry.getEntryName());
							file.getParentFile().mkdirs();
							ExtractOperation.copy(((Compressor) archive).openStream(), file);
						} else if (entry != null) {
							extract((ArchiveReader) archive, entry);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						archive.close();
					} catch (IOException e) {
					}
					post(false);
				}
			}
		}).start();
	}

	private void extract(ArchiveReader archive, ArchiveEntryFile entry) throws IOException {
		if (entry.isDirectory()) {
			new File(extractDir, entry.getEntryName()).mkdirs();
			for (File child : entry.listFiles()) {
				extract(archive, (ArchiveEntryFile) child);
			}
			return;
		}
		archive.extractEntry(entry, callback(extractDir, password));
	}

	/**
	 * Takes every entry into destDir and gives the password as its name.
	 */
	static ArchiveCallback callback(final String destDir, final String password) {
		return new ArchiveCallback.DefaultCallback() {
			@Override
			public String getName() {
				return password;
			}

			@Override
			public String getPath() {
				return destDir;
			}
		};
	}

	private void post(final boolean start) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (start) {
					listener.onStart();
				} else {
					listener.onFinish();
				}
			}
		});
	}
}
