/*
 * Pastes APK items into a destination folder and then starts installing the pasted APKs. The
 * constructor turns each item into a file entry that carries its paste name, and passes those
 * entries to the inherited file operation. While the inherited work reports progress, the task
 * title is taken from a snapshot of the selected items. That snapshot is also used after a
 * successful run to find the pasted target paths. One existing directory is installed directly, or
 * the user is asked to uninstall first; otherwise every existing target is installed in one batch.
 */
package app.filetask;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.IntentLauncher;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.ApkInstaller;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.List;

public class PasteOperation extends FileOperation {

	Activity activity;
	List<ApkFileItem> items;
	private ArrayList<SelectedItem> snapshot;

	public PasteOperation(Activity activity, FileObjectFactory reader,
			List<ApkFileItem> items, String destination) {
		// toClipItems is static because it must run before the superclass constructor; the
		// destination string is resolved through FileObjectFactory.fromPath.
		super(reader, toClipItems(items), FileObjectFactory.fromPath(destination));
		this.activity = activity;
		this.items = items;
		// This paste cannot be cancelled, and the inherited result report is switched off.
		stats.cancellable = false;
		setReportResult(false);
	}

	/**
	 * Returns one BaseFileEntry per item, in input order, copying path, name and type from the
	 * item's info. Each entry carries getApkFileName() under the "item_paste_name" extra.
	 */
	public static List<FsEntry> toClipItems(List<ApkFileItem> items) {
		List<FsEntry> result = new ArrayList<>(items.size());
		for (ApkFileItem item : items) {
			BaseFileEntry clipItem = new BaseFileEntry(item.getInfo().getPath());
			clipItem.setName(item.getInfo().getName());
			clipItem.setType(item.getInfo().getType());
			clipItem.putExtra("item_paste_name", item.getApkFileName());
			result.add(clipItem);
		}
		return result;
	}

	@Override
	public void handleEvent(int event, Object... args) {
		try {
			// For events 1 and 2 the title is the source name of the snapshot entry at index
			// completedItems. Any exception here, such as that index reaching the snapshot size,
			// is swallowed so super.handleEvent still runs.
			if (event == 1 || event == 2) {
				if (snapshot != null) {
					stats.title = snapshot.get((int) stats.completedItems).source.getName();
				}
			}
		} catch (Exception e) {
		}
		super.handleEvent(event, args);
	}

	@Override
	public boolean canRun() {
		// The snapshot must exist before super.canRun() because handleEvent reads it while the
		// inherited work runs.
		snapshot = (ArrayList<SelectedItem>) selectedItems.clone();
		final boolean ret = super.canRun();
		if (ret) {
			try {
				// A single directory item uses its package name and the first snapshot target
				// path.
				if (items.size() == 1 && items.get(0).getInfo().isDirectory()) {
					final String packageName = items.get(0).getAppInfo().packageName;
					final String path = snapshot.get(0).targetPath;
					if (FileObjectFactory.getInstance().exists(path)) {
						if (!IntentLauncher.isInstalled(packageName)) {
							ApkInstaller.installApk(activity, path);
						} else {
							// The dialog is built on the UI thread because canRun is not assumed
							// to run there.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BaseDialog.Builder dialog = new BaseDialog.Builder(activity);
									dialog.setTitle(R.string.dialog_install);
									dialog.setMessage(activity.getString(R.string.dialog_install_fex));
									dialog.setPositiveButton(activity.getString(R.string.confirm_install), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											List<String> pathList = new ArrayList<String>();
											List<String> nameList = new ArrayList<String>();
											pathList.add(packageName);
											nameList.add(items.get(0).getName());
											// Starts the uninstall, then records the package and
											// target path in the install tracker; this cast
											// requires the activity to be a FileExplorerActivity.
											ApkInstaller.uninstallApps(activity, pathList, nameList);
											((FileExplorerActivity) activity).getInstallTracker().addPendingInstall(packageName, path);
										}
									});
									dialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									dialog.show();
								}
							});
						}
					}
				} else {
					// Only targets that exist are installed, together in one batch; nothing
					// happens if none exist.
					List<String> pathList = new ArrayList<>();
					for (SelectedItem item : snapshot) {
						if (FileObjectFactory.getInstance().exists(item.targetPath)) {
							pathList.add(item.targetPath);
						}
					}
					if (pathList.size() > 0) {
						ApkInstaller.installApks(activity, pathList, null);
					}
				}
			} catch (FileSystemException e) {
				// A FileSystemException from the existence checks is only printed, and ret keeps
				// the inherited result.
				e.printStackTrace();
			}
		}
		return ret;
	}
}
