package com.pelvorix.android.pop.app.compress;

import android.content.Context;

/**
 * The password prompt of an archive's page, kept between entries so a typed password is reused.
 */
public class PasswordDialog extends com.pelvorix.android.ui.dialog.PasswordDialog {

	public PasswordDialog(Context context, boolean confirmMode, boolean cancelable) {
		super(context, confirmMode);
		setCancelable(cancelable);
	}

	public boolean hasPassword() {
		return getPassword().length() > 0;
	}
}
