/*
 * Click handler that only dismisses its dialog; the stored owner reference is not read here.
 */
package com.pelvorix.android.util;

import android.content.DialogInterface;

class BackupRestoreDialog$1 implements DialogInterface.OnClickListener
{
	final BackupRestoreDialog owner;

	BackupRestoreDialog$1(BackupRestoreDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
