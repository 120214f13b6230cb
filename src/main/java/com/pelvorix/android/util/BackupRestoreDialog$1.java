package com.pelvorix.android.util;

import android.content.DialogInterface;

class BackupRestoreDialog$1 implements DialogInterface.OnClickListener
{
	final BackupRestoreDialog owner;

	BackupRestoreDialog$1(BackupRestoreDialog paramBackupRestoreDialog)
	{
		owner = paramBackupRestoreDialog;
	}

	/**
	 * Closes the dialog and leaves the owner's state untouched.
	 */
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.dismiss();
	}
}
