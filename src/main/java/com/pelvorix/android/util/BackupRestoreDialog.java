package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;

/**
 * Asks whether an archive is written again from the copy of its contents in the temp folder: on
 * confirm the archive is set aside (".bk"), the copy is archived in its place, and the old archive
 * comes back if that fails. Its listeners are the classes BackupRestoreDialog$1 (cancel) and $2
 * (restore), so this class declares none of its own.
 */
public class BackupRestoreDialog {
	private final Context context;
	private final String path;

	public BackupRestoreDialog(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public void show() {
		new BaseDialog.Builder(context).setTitle(R.string.backup_restore_title)
				.setMessage(context.getString(R.string.backup_restore_message, FileUtils.getFileName(path)))
				.setConfirmButton(R.string.confirm_ok, new BackupRestoreDialog$2(this, path, new File(path), context))
				.setCancelButton(R.string.action_cancel, new BackupRestoreDialog$1(this)).show();
	}

	/** The folder that holds the copy of the archive's contents. */
	static String getTempPath() {
		return ArchivePathUtil.getTempPath();
	}

	/** The copy is in the archive now: what the temp folder holds goes. */
	static void applyBackup(BackupRestoreDialog owner) {
		File[] files = new File(getTempPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				SizeFormatter.deleteFile(file);
			}
		}
	}
}
