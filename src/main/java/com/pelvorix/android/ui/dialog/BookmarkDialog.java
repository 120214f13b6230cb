/*
 * Shows the bookmark list in a BaseDialog and stores new bookmarks in AppSettings. buildView wires
 * a NaviListView to a BookmarkAdapter, whose Handler messages ask the dialog to refresh the list
 * or add a path. Group clicks go to BookmarkGroupClickListener, which opens a folder chooser that
 * calls back into addBookmark. addBookmark normalizes the path, enforces a limit and rejects
 * duplicates before saving the whole list.
 */
package com.pelvorix.android.ui.dialog;

import android.widget.Toast;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.adapter.BookmarkAdapter;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.Map;

public class BookmarkDialog {
	private BaseDialog dialog;

	Context context;

	BookmarkAdapter adapter;

	public BookmarkDialog(Context context, Map<String, String> bookmarks,
			Map<String, Integer> iconMaps) {
		this.context = context;

		buildView(bookmarks, iconMaps);
	}

	private void buildView(Map<String, String> bookmarks,
			Map<String, Integer> iconMaps) {
		View content = InflaterProvider.getInflater(context).inflate(R.layout.bookmark_list_layout, null);
		final NaviListView mListView = (NaviListView) content.findViewById(R.id.bookmark_list);
		
		// Message what 1 refreshes the list view only when arg2 is 0; what 2 carries a path in obj
		// to add, and the adapter is refreshed only if it was stored. Other codes are ignored.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int command = msg.what;
				if (command == 1) {
					if (msg.arg2 == 0) {
						mListView.refresh();
					}
				} else if (command == 2) {
					String path = (String) msg.obj;
					if (addBookmark(path)) {
						adapter.refresh();
					}
				}
			}
		};
		adapter = new BookmarkAdapter(context, handler, bookmarks, iconMaps);
		mListView.setAdapter(adapter);
		mListView.refresh();
		mListView.setItemsCanFocus(true);
		mListView.setOnGroupClickListener(new BookmarkGroupClickListener(this));

		dialog = new BaseDialog.Builder(context).setContentView(content)
				.setTitle(R.string.bookmark_title).create();
	}

	public void show() {
		dialog.show();
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * Returns true only when the path was appended and saved; a null path returns false with no
	 * message. Non-virtual paths get a trailing slash unless they already end in "/" or "#", e.g.
	 * "/sdcard/Music" becomes "/sdcard/Music/", so the duplicate check compares normalized forms.
	 */
	public boolean addBookmark(String path) {
		boolean res = false;
		if (path != null) {
			String newPath = path;
			if (!PathUtils.isVirtualPath(newPath)) {
				if (!path.endsWith("/") && !path.endsWith("#")) {
					newPath = path + "/";
				}
			}
			List<String> temp = AppSettings.getInstance()
					.getBookmarks();
			// At 12 or more saved bookmarks nothing is added, even if the path is new.
			if (temp.size() >= 12) {
				ToastHelper.showMessageIdIn(context, R.string.bookmark_too_many, Toast.LENGTH_LONG);
			} else if (temp.contains(newPath)) {
				ToastHelper.showMessageIdIn(context,
						R.string.already_added_to_bookmark, Toast.LENGTH_LONG);
			} else {
				temp.add(newPath);
				// The full list is written back, so the new entry is persisted along with the
				// existing ones.
				AppSettings.getInstance().setBookmarks(temp);
				res = true;
			}
		}
		return res;
	}

	public void hide() {
		this.dialog.dismiss();
	}
}
