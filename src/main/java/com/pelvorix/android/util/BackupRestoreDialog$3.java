package com.pelvorix.android.util;

import app.filetask.ProgressHandler;
import app.filetask.PromptingCallback;

class BackupRestoreDialog$3 extends PromptingCallback
{
	final BackupRestoreDialog owner;

	BackupRestoreDialog$3(BackupRestoreDialog paramBackupRestoreDialog, ProgressHandler paramProgressHandler, String paramString)
	{
		super(paramProgressHandler, paramString);
		owner = paramBackupRestoreDialog;
	}

	/**
	 * Supplies no name. The handler and string go only to the superclass.
	 */
	@Override
	public String getName()
	{
		return null;
	}
}
