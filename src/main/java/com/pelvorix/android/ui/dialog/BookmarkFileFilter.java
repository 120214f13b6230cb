/*
 * Accepts only directories for the bookmark folder chooser, and among them names starting with "."
 * only when hidden files are shown; for example ".cache" passes only with showHidden true.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

class BookmarkFileFilter implements Filter {

	final BookmarkGroupClickListener groupListener;
	final boolean showHidden;

	BookmarkFileFilter(BookmarkGroupClickListener groupListener, boolean showHidden) {
		this.groupListener = groupListener;
		this.showHidden = showHidden;
	}
	@Override
	public boolean accept(FsEntry entry) {
		return (!entry.getName().startsWith(".") || showHidden) && entry.getType().isDirectory();
	}
}
