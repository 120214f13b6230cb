/*
 * Reacts to group clicks in the bookmark list. A click on group 0 opens a DirChooseDialog for
 * folders only, rooted at the storage root and filtered by BookmarkFileFilter, with a
 * BookmarkAddListener as its add button. The dialog's context is cast to Activity, so the bookmark
 * dialog must be built with an Activity.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.widget.DirChooseDialog;

class BookmarkGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final BookmarkDialog dialog;

	BookmarkGroupClickListener(BookmarkDialog dialog) {
		this.dialog = dialog;		
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		if(groupPosition == 0){//add bookmark
			BookmarkFileFilter filter = new BookmarkFileFilter(this, AppSettings.getInstance().isShowHiddenFiles());
			int lastme=-1;
			// The root mode passed to both the constructor and setRootMode is -1, or -2 when
			// AppConfig.useAltRoot is set.
			if (AppConfig.useAltRoot) {
				lastme =  -2;
			}
			DirChooseDialog chooseDir = new DirChooseDialog((Activity)dialog.context, StorageConfig.getRootPath(), filter, lastme);
			chooseDir.setSelectFiles(false);
			chooseDir.setSelectFolders(true);
			chooseDir.setNegativeButton(dialog.context.getString(R.string.confirm_cancel), (DialogInterface.OnClickListener) null);
			chooseDir.setRootMode(lastme);
			chooseDir.setTitle(dialog.context.getString(R.string.confirm_set));
			chooseDir.setPositiveButton(dialog.context.getString(R.string.confirm_add), new BookmarkAddListener(this, chooseDir));
			chooseDir.show();
		}
		// Returning false lets ExpandableListView run its default group click handling for every
		// group, including group 0.
		return false;
	}
}
