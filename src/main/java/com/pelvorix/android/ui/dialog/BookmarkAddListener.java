/*
 * Handles the add button of the folder chooser opened from the bookmark dialog. It passes the
 * chooser's current folder to BookmarkDialog.addBookmark and closes both the clicked dialog and
 * the bookmark dialog only when the bookmark was stored, so a rejected path leaves the chooser
 * open.
 */
package com.pelvorix.android.ui.dialog;

import android.content.DialogInterface;

import com.pelvorix.android.widget.DirChooseDialog;

class BookmarkAddListener implements DialogInterface.OnClickListener {

	final BookmarkGroupClickListener groupListener;
	final DirChooseDialog chooser;

	BookmarkAddListener(BookmarkGroupClickListener groupListener,
			DirChooseDialog chooser) {
		this.groupListener = groupListener;
		this.chooser = chooser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String path = chooser.getCurrentFolder().getPath();

		if (groupListener.dialog.addBookmark(path)) {
			dialog.dismiss();
			groupListener.dialog.hide();
		}
	}
}
