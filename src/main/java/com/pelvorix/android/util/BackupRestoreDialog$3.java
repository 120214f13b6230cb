/*
 * PromptingCallback subclass tied to a BackupRestoreDialog; it passes the handler and path to the
 * superclass and reports a null name.
 */
package com.pelvorix.android.util;

import app.filetask.ProgressHandler;
import app.filetask.PromptingCallback;

class BackupRestoreDialog$3 extends PromptingCallback
{
	final BackupRestoreDialog owner;

	BackupRestoreDialog$3(BackupRestoreDialog owner, ProgressHandler handler, String path)
	{
		super(handler, path);
		this.owner = owner;
	}

	@Override
	public String getName()
	{
		return null;
	}
}
