package app.filetask;

import android.app.Activity;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * Deletes files as a task of their own, off the calling thread, with its progress dialog and
 * notification on the activity.
 */
public class FileDeleter {

	/**
	 * Starts a DeleteOperation on files; listener hears its status changes.
	 */
	public static DeleteOperation delete(Activity activity, List<FsEntry> files, OperationListener listener) {
		DeleteOperation operation = new DeleteOperation(FileObjectFactory.getInstance(activity), files);
		if (listener != null) {
			operation.addStatusListener(listener);
		}
		operation.setDescription(activity.getString(R.string.notify_deleting));
		new OperationProgressDialog(activity, operation.getDescription(), operation).show();
		operation.start(true);
		return operation;
	}
}
