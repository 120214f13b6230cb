/*
 * Restores a backup when the dialog button is clicked. The current file at archiveFile is first
 * moved to path plus ".bk". The temp path from BackupRestoreDialog is then compressed into a new
 * archive at path, at level 1 with a silent reporter. After that the owner's backup is applied and
 * the temp file removed. The local restored flag decides whether the finally block puts the ".bk"
 * file back and shows the failure toast.
 */
package com.pelvorix.android.util;

import com.pelvorix.android.pop.R;
import android.widget.Toast;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.fs.FileSystemException;

import app.filetask.ArchiveJob;
import app.filetask.FileSystemRegistry;
import app.filetask.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class BackupRestoreDialog$2 implements DialogInterface.OnClickListener
{
	final String path;
	final File archiveFile;
	final Context context;
	final BackupRestoreDialog owner;
	
	BackupRestoreDialog$2(BackupRestoreDialog owner, String path, File file, Context context)
	{
		this.owner = owner;
		this.path = path;
		archiveFile = file;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// This becomes true only once compress has returned without throwing, so any exception
		// before that point leads to the rollback in finally.
		boolean restored = false;
		dialog.dismiss();
		File backupFile = new File(path+".bk");
		try
		{
			// Moving the old file aside first leaves a copy that the finally block can rename
			// back.
			archiveFile.renameTo(backupFile);
			HashMap options = new HashMap(2);
			options.put("compress_level", String.valueOf(1));
			ProgressReporter reporter = new ProgressReporter(null);
			
			reporter.setSilent(true);
			ArchiveJob archiveJob = new ArchiveJob(path, reporter, options);
			ArrayList paths = new ArrayList();
			paths.add(BackupRestoreDialog.getTempPath());
			archiveJob.compress(paths);
			try
			{
				BackupRestoreDialog.applyBackup(owner);
				new File(BackupRestoreDialog.getTempPath()).delete();
			}
			catch (Exception e)
			{
				// cleanup failures are ignored
			}
			restored = true;
			if (StringUtils.isNotEmpty(path))
			{
				String pattern = path;
				if (!pattern.endsWith("/"))
					pattern = pattern + "/";
				pattern = pattern + "*";
				FileSystemRegistry.getInstance().notifyChanged(pattern, 0);
			}
			AppSettings.getInstance().onBackupRestored(path);
			ToastHelper.showMessageIdIn(context, R.string.backup_restored, Toast.LENGTH_LONG);
			// The ".bk" copy is deleted only on this success path; on failure it is renamed back
			// instead.
			backupFile.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (FileSystemException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
		}
		finally
		{
			// Put the original file back when the restore did not get through
			if (!restored)
			{
				backupFile.renameTo(archiveFile);
				ToastHelper.showMessageIdIn(context, R.string.backup_restore_failed, Toast.LENGTH_LONG);
			}
		}
	}
}
