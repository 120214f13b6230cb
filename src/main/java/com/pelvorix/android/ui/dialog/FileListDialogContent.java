package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of FileListDialog: the names of the files it acts on, in the folder path. The
 * names are filled in when the dialog shows and dropped with the dialog when it closes.
 */
class FileListDialogContent {
	final List<FsEntry> fileList;
	final String path;
	BaseDialog dialog;
	private final ListView listView;
	private final ArrayAdapter<String> adapter;

	FileListDialogContent(Activity context, List<FsEntry> fileList, String path) {
		this.fileList = fileList;
		this.path = path;
		this.listView = new ListView(context);
		this.adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		this.listView.setAdapter(adapter);
	}

	View getContentView() {
		return listView;
	}

	void onDialogShown() {
		for (FsEntry entry : fileList) {
			adapter.add(entry.getName());
		}
	}

	void onDialogDismissed() {
		adapter.clear();
		dialog = null;
	}
}
