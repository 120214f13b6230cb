package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.os.Handler;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.io.archive.compressor.Compressor;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.filetask.Archive;
import app.filetask.ArchiveReader;
import app.filetask.ExtractOperation;

import java.io.File;

/**
 * Extracts one entry of the page's archive into its temp folder while shown, then posts message 1
 * with the extracted path to the page's handler, or message 2 with the error text.
 */
public class ExtractFileDialog extends BaseDialog {

	private final Handler handler;
	private final Archive archive;
	private ArchiveEntryFile entry;
	private String password;
	private boolean wrongPassword = false;

	public ExtractFileDialog(BaseDevicePage page, Context context, Handler handler, Archive archive) {
		super(context);
		this.handler = handler;
		this.archive = archive;
	}

	public void setEntryPath(String entryPath) {
		setTitle(entryPath);
	}

	public void setEntry(ArchiveEntryFile entry) {
		this.entry = entry;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * True after the last password was refused.
	 */
	public boolean needsPassword() {
		return wrongPassword;
	}

	@Override
	public void show() {
		super.show();
		final ArchiveEntryFile target = entry;
		final String destDir = AppConstants.ARCHIVE_TEMP_DIR + "/" + FileUtils.toTempDirName(FileUtils.getFileName(archive.getFilePath()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(destDir, target.getEntryName());
					if (archive instanceof Compressor) {
						// A gzip's one entry is its whole stream.
						file.getParentFile().mkdirs();
						ExtractOperation.copy(((Compressor) archive).openStream(), file);
					} else {
						file = ((ArchiveReader) archive).extractEntry(target, ExtractTask.callback(destDir, password));
					}
					wrongPassword = false;
					handler.sendMessage(handler.obtainMessage(1, file.getAbsolutePath()));
				} catch (Exception e) {
					wrongPassword = String.valueOf(e.getMessage()).contains("WRONG PASSWORD");
					dismiss();
					handler.sendMessage(handler.obtainMessage(2, String.valueOf(e.getMessage())));
				}
			}
		}).start();
	}
}
