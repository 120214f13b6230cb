/*
 * Fills a properties dialog for one or more selected entries: their names joined into one line,
 * the parent folder of the first entry, the path of src, and a count and total size. For local
 * paths the count runs in an AsyncTask whose background walk publishes throttled progress, which
 * onProgressUpdate writes into the size view. Remote paths show only the number of selected
 * entries. files must be non-empty, since its first entry decides remote or local.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.FileCounter;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileInfoDialog extends BaseDialog {

	public FileInfoDialog(Context context, List<FsEntry> files, FsEntry src,
			boolean isFolder) {
		super(context);
		super.setContentView(R.layout.file_properties_view);

		ThemeManager.getInstance();
		TextView name = (TextView) mContentView.findViewById(R.id.name);
		TextView size = (TextView) mContentView.findViewById(R.id.size);
		TextView time = (TextView) mContentView
				.findViewById(R.id.last_modified);
		TextView path = (TextView) mContentView.findViewById(R.id.path);
		TextView path2 = (TextView) mContentView.findViewById(R.id.path2);
		TextView path3 = (TextView) mContentView.findViewById(R.id.path3);
		TextView action_title = (TextView) mContentView
				.findViewById(R.id.action_title);
		StringBuilder buf = new StringBuilder();
		String lastModified = null;
		String subname;
		// Names are joined with " , ", and an entry with a null name falls back to the file name
		// from its path; e.g. a.txt and b give "a.txt , b".
		int count = files.size();
		for (int i = 0; i < count; i++) {
			subname = files.get(i).getName();
			
			// Only the first entry sets this value: its normalized parent path, which is later
			// shown in the last_modified view.
			if (null == lastModified) {
				lastModified = PathUtils.normalizePath(PathUtils.getParentPath(files.get(i).getPath()));
			}
			
			if (null == subname) {
				subname = PathUtils.getFileName(files.get(i).getPath());
			}
			
			buf.append(subname);
			if (i + 1 != count) {
				buf.append(" , ");
			}
		}

		if (isFolder) {
			setTitle(R.string.folder_properties);
			action_title.setText(R.string.action_include_subfolder);
		} else {
			setTitle(R.string.file_properties);
			action_title.setText(R.string.action_include_subfile);
		}

		// For remote paths no counting is done, and the size part of the text is left empty.
		if (PathUtils.isRemotePath(files.get(0).getPath())) {
			size.setText(context.getString(
					R.string.action_selected_spec_file_size, files.size(), ""));
		} else {
			StringBuilder progressBuf = new StringBuilder(256);
			AsyncTask<List<File>, String, Void> task = new AsyncTask<List<File>, String, Void>() {
				FileCounter fileCounter;

				@Override
				protected Void doInBackground(List<File>... arg) {
					fileCounter = new FileCounter(new FileCounter.FileVisitor() {
						private long lastUpdate = -1;

						@Override
						public void onFile(File file) {
							// The first file always publishes, then at most one update per 300 ms,
							// so large trees do not flood the UI thread with progress messages.
							if (lastUpdate == -1
									|| System.currentTimeMillis() - lastUpdate > 300) {
								lastUpdate = System.currentTimeMillis();
								publishProgress(fileCounter.getFileCount() + "", SizeFormatter
										.formatSize(fileCounter.getTotalSize()));
							}
						}
						
					});
					fileCounter.countFiles(arg[0]);
					// A final update is published after the walk; its third value is not read by
					// updateProgress, which uses only the count and the formatted size.
					publishProgress(fileCounter.getFileCount() + "", SizeFormatter
							.formatSize(fileCounter.getTotalSize()),"over");
					return null;
				}

				// Runs after doInBackground and publishes the final totals once more.
				private void finishCount(Void result) {
					publishProgress(fileCounter.getFileCount() + "", SizeFormatter
							.formatSize(fileCounter.getTotalSize()));
				}

				// values[0] is the file count and values[1] the formatted total size, which is
				// embedded into the size text.
				private void updateProgress(String... values) {
					String info = context.getString(
							R.string.action_selected_file_size, values[1]);
					size.setText(context.getString(
							R.string.action_selected_spec_file_size, values[0],
							info));
				}

				// Cancelling the task asks the FileCounter to stop its walk, if the walk has
				// started.
				@Override
				protected void onCancelled() {
					if (fileCounter != null) {
						fileCounter.cancel();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					finishCount(result);
				}

				@Override
				protected void onProgressUpdate(String... values) {
					updateProgress(values);
				}
			};
			// Entries are converted to java.io.File by path for the counter; this runs only on the
			// local branch.
			List<File> list = new ArrayList<File>();
			for (FsEntry e : files) {
				list.add(new File(e.getPath()));
			}
			task.execute(list);
		}
		name.setText(context.getString(R.string.action_selected_spec_file,
				buf.toString()));
		time.setText(PathUtils.toDisplayPath(lastModified));
		path.setText(PathUtils.toDisplayPath(src.getPath()));
	}
}
