package com.pelvorix.android.util;

import com.pelvorix.android.pop.R;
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

/**
 * On confirm, sets the current file aside, archives the temp path into it, and puts the original
 * back if that fails.
 */
class BackupRestoreDialog$2 implements DialogInterface.OnClickListener
{
	final String path;
	final File localFile1;
	final Context context;
	final BackupRestoreDialog owner;
	
	BackupRestoreDialog$2(BackupRestoreDialog paramBackupRestoreDialog, String paramString, File paramFile, Context paramContext)
	{
		owner = paramBackupRestoreDialog;
		path = paramString;
		localFile1 = paramFile;
		context = paramContext;
	}
	
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		boolean restored = false;
		paramDialogInterface.dismiss();
		// Renaming first lets the finally block restore the original when anything below throws.
		File localFile2 = new File(path+".bk");
		try
		{
			localFile1.renameTo(localFile2);
			HashMap localHashMap = new HashMap(2);
			localHashMap.put("compress_level", String.valueOf(1));
			ProgressReporter localProgressReporter = new ProgressReporter(null);
			
			localProgressReporter.setSilent(true);
			ArchiveJob localArchiveTask = new ArchiveJob(path, localProgressReporter, localHashMap);
			ArrayList localArrayList = new ArrayList();
			localArrayList.add(BackupRestoreDialog.getTempPath());
			localArchiveTask.compress(localArrayList);
			try
			{
				BackupRestoreDialog.applyBackup(owner);
				new File(BackupRestoreDialog.getTempPath()).delete();
			}
			catch (Exception localException)
			{
				// cleanup failures are ignored
			}
			// Set once compress returns. A failure in applyBackup or the temp delete does not undo
			// it.
			restored = true;
			if (StringUtils.isNotEmpty(path))
			{
				String str = path;
				if (!str.endsWith("/"))
					str = str + "/";
				str = str + "*";
				FileSystemRegistry.getInstance().notifyChanged(str, 0);
			}
			AppSettings.getInstance().onBackupRestored(path);
			ToastHelper.showMessageIdIn(context, R.string.backup_restored, 1);
			localFile2.delete();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		catch (FileSystemException localFileSystemException)
		{
			localFileSystemException.printStackTrace();
		}
		catch (NullPointerException localNullPointerException)
		{
		}
		finally
		{
			// Put the original file back when the restore did not get through
			if (!restored)
			{
				// Also runs after a swallowed NullPointerException, because restored is still
				// false then.
				localFile2.renameTo(localFile1);
				ToastHelper.showMessageIdIn(context, R.string.backup_restore_failed, 1);
			}
		}
	}
}
