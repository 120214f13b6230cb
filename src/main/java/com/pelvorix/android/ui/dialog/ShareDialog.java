/*
 * Shares a file or folder as a link through another app's text share screen, uploading a local
 * file first when needed. startShare shows the chooser with its items disabled; for a cloud path
 * it fetches a share link at once, and for a local path it copies the file into a remote share
 * folder and fetches the link when the copy reaches status 4. uploadAndShare runs on a worker
 * thread, fills shareLink, webLink and sometimes pcsLink, then enables the items through
 * updateMessage. Choosing an app builds the share text from those links and starts that app
 * explicitly.
 */
package com.pelvorix.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.netfs.NetFsException;
import com.pelvorix.android.pop.utils.AlertUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;

import app.filetask.ApkFileItem;
import app.filetask.FileOperation;
import app.filetask.OperationListener;
import app.filetask.Task;
import app.filetask.TaskListener;
import app.filetask.TokenStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
	protected ApkFileItem task = null;
	private Activity activity;
	private BaseDialog dialog;
	private boolean uploaded;
	private String filePath;
	private String shareTarget;
	/**
	 * Filled by uploadAndShare before the items are enabled; pcsLink is set only for folders whose
	 * shortened link was obtained.
	 */
	private String shareLink = null;
	private String webLink = null;
	private String pcsLink = null;
	private String shareFolder = "/ES云分享";
	/**
	 * Upload of a local file; stays null for cloud paths.
	 */
	FileOperation uploadTask;

	/**
	 * Lists apps accepting plain-text shares except this app itself, and builds a non-cancelable
	 * chooser whose items stay disabled until a link exists.
	 */
	public ShareDialog(Activity activity, String filePath,
			final DialogInterface.OnDismissListener back) {
		this.activity = activity;
		this.filePath = filePath;

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		PackageManager pm = this.activity.getPackageManager();
		final List<ResolveInfo> resolveInfos = (List<ResolveInfo>) pm
				.queryIntentActivities(intent, 0);

		// Matches are collected first and removed afterwards, so removing does not shift the
		// indexes being looped over.
		List<ResolveInfo> removeInfos = new ArrayList<ResolveInfo>();
		for (int ii = 0; ii < resolveInfos.size(); ii++) {
			String packageName = resolveInfos.get(ii).activityInfo.applicationInfo.packageName;
			if (packageName != null
					&& packageName.equals(this.activity.getPackageName())) {
				removeInfos.add(resolveInfos.get(ii));
			}
		}

		for (ResolveInfo info : removeInfos) {
			resolveInfos.remove(info);
		}

		// Icons and labels are filled by index, so item i in the dialog maps to resolveInfos entry
		// i in the click handler.
		Drawable[] icons = new Drawable[resolveInfos.size()];
		final CharSequence[] items = new String[resolveInfos.size()];

		for (int ii = 0; ii < resolveInfos.size(); ii++) {
			icons[ii] = resolveInfos.get(ii).loadIcon(pm);
			items[ii] = resolveInfos.get(ii).loadLabel(pm);
		}

		dialog = new BaseDialog.Builder(this.activity)
				.setTitle(R.string.share_dialog_title)
				.setItems(icons, items, 0, new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("StringFormatMatches")
					public void onClick(DialogInterface dialog, int index) {
						ActivityInfo selectActivity = resolveInfos.get(index).activityInfo;

						int shareString;
						if ( FileUtils.isDirectory(shareTarget) ){
							shareString = R.string.share_text_dir;
						} else {
							shareString = R.string.share_text_file;
						}

						// The title is cut at the first hyphen, e.g. "report-v2" becomes "report".
						String name = FileUtils.getTitle(shareTarget);
						if ( name != null ){
							String[] tmpName = name.split("-");
							if ( tmpName != null ){
								name = tmpName[0];
							}
						}

						// One specific package gets the PCS link when present, else the web link,
						// plus a build-version argument in the folder text; every other app gets
						// shareLink.
						if (selectActivity.packageName
								.equalsIgnoreCase("com.sina.weibo")) {
							String link;
							if (pcsLink != null) {
								link = pcsLink;
							} else {
								link = webLink;
							}
							String buildVersion = ShareDialog.this.activity
									.getString(
											R.string.share_dialog_share_file_weibo_build_version,
											"3.0.5");
							String shareText = ShareDialog.this.activity
									.getString(shareString,
											name, buildVersion, link);
							// The file text takes only the name and link, so it is rebuilt with
							// those two arguments.
							if ( shareString == R.string.share_text_file ){
								shareText = ShareDialog.this.activity
									.getString(shareString,
											name, link);
							}
							
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							String shareText = ShareDialog.this.activity
									.getString(shareString,
											name, "",
											shareLink);
							
							if ( shareString == R.string.share_text_file ){
								shareText = ShareDialog.this.activity
									.getString(shareString,
											name,
											shareLink);
							}
							
							intent.putExtra(Intent.EXTRA_TEXT, 
									shareText);
						}

						// Targeting the chosen activity directly skips the system chooser; a
						// launch failure is only logged.
						intent.setClassName(selectActivity.packageName,
								selectActivity.name);

						try {
							ShareDialog.this.activity.startActivity(intent);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						dialog.dismiss();
					}
				}).setItemsEnable(false)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Dismissing while the upload reports status 2 completes the task and sets
						// uploaded, which stops its later status 5 from showing the failure
						// message.
						if (uploadTask != null
								&& uploadTask.getStatus() == 2) {
							uploaded = true;
							uploadTask.complete();
						}

						if (back != null) {
							back.onDismiss(dialog);
						}
					}
				}).setCancelable(false).create();
	}

	public void startShare() {
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Paths that are neither cloud nor local get only the dialog, with no link step.
		if (TokenStore.isCloudPath(this.filePath)) {
			uploadAndShare(this.filePath);
		} else if (FileUtils.isLocalPath(this.filePath)) {
			// Uploads go into a fixed share folder under the PCS root, overwriting a file of the
			// same name.
			final String remoteFolder = PcsManager.getInstance().getRootPath() + "/files" + shareFolder;

			uploadTask = new FileOperation(FileObjectFactory.getInstance(activity),
					FileObjectFactory.getInstance(activity)
							.getFileObject(this.filePath), FileObjectFactory
							.fromPath(remoteFolder));
			uploadTask.setShowDialog(false);
			uploadTask.setDescription(String.format(this.activity
					.getString(R.string.operation_create_file_in),
					FileUtils.getDisplayPath(remoteFolder)));
			uploadTask.setOverwrite(true);
			// Status 2 shows the uploading message, status 4 fetches a link for the uploaded copy
			// in the remote folder, and status 5 reports failure unless the dialog was already
			// dismissed.
			uploadTask.addStatusListener(new OperationListener() {
				@Override
				public void onStatusChanged(Task task, int rev, int status) {
					if (status == 2) {
						updateMessage(
								ShareDialog.this.activity
										.getString(R.string.share_uploading),
								false);
					} else if (status == 4) {
						uploadAndShare(remoteFolder + "/"
								+ FileUtils.getFileName(filePath));
					} else if (status == 5
							&& !uploaded) {
						updateMessage(
								ShareDialog.this.activity
										.getString(R.string.share_upload_failed),
								false);

						AlertUtils.showMessage(ShareDialog.this.activity,
								R.string.share_upload_failed);
					}
				}
			});

			TaskListener listener = new TaskListener() {
				@Override
				public void onTaskUpdate(Task task, TaskListener.TaskInfo taskInfo) {
					// Progress text is shown only once the task reports a speed and an update
					// time.
					if (taskInfo.speed > 0 && taskInfo.lastUpdate > 0) {
						updateMessage(
								ShareDialog.this.activity
										.getString(R.string.share_uploading)
										+ String.valueOf((int) percentOf(
												taskInfo.eta, taskInfo.speed))
										+ "%", false);
					}
				}
			};

			uploadTask.addListener(listener);
			uploadTask.restart();
		}
	}

	/**
	 * Divides the first value by the second and scales to a percentage rounded half-up to two
	 * places, e.g. 3 and 8 give 37.5; a zero divisor returns 1.
	 */
	private double percentOf(long myMax, long mySize) {
		if (mySize == 0) {
			return 1;
		} else {
			float f = (float) myMax / (float) mySize;
			f *= 100;
			BigDecimal bd = new BigDecimal(f);
			double result = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			return result;
		}
	}

	private void uploadAndShare(final String shareFileName) {
		// Link creation and shortening run on a new thread, and every dialog change goes through
		// updateMessage.
		new Thread(new Runnable() {
			public void run() {
				try {
					updateMessage(
							ShareDialog.this.activity
									.getString(R.string.share_get_share_link),
							false);

					final String shareLinkSrc = TokenStore
							.createShareLink(shareFileName);

					// A null link is raised as NetFsException so the catch below shows the failure
					// message and alert.
					if (shareLinkSrc == null) {
						throw new NetFsException("Network error", null);
					}
					shareTarget = shareFileName;
					boolean dirLink = FileUtils.isDirectory(shareFileName);
					// Folders get links built on a fixed share address: the encoded link has
					// spaces turned into underscores and slashes into hyphens, and a shortened
					// form is preferred when shortening succeeds.
					if ( dirLink ){
						String pcsLinkCreate = PcsFileSystem
							.shortenLink(shareLinkSrc);
						if ( pcsLinkCreate != null ){
							String filenameOnPCS = StringUtils.encode(
									pcsLinkCreate, false).replace(' ', '_').replace('/', '-');
							String realShareLink = "http://share.example/share?s="
									+ filenameOnPCS;
							pcsLink = realShareLink;
						}
						
						String filenameOnPCS = StringUtils.encode(shareLinkSrc, false).replace(' ', '_').replace('/', '-');
						String realShareLink = "http://share.example/share?s="
								+ filenameOnPCS;
						webLink = realShareLink;
						
						String tmpLink = PcsFileSystem
								.shortenLink(realShareLink);
						if (tmpLink == null) {
							shareLink = realShareLink;
						} else {
							shareLink = tmpLink;
						}
					} else {
						// Files are shared with the link exactly as created.
						webLink = shareLinkSrc;
						shareLink = shareLinkSrc;
					}

					// Showing the link also enables the app items, the only place they are
					// enabled.
					updateMessage(shareLink, true);

					// For cloud sources, the current page is refreshed when the file has no public
					// share link recorded yet and the page is not already refreshing.
					if (!TokenStore.isCloudPath(ShareDialog.this.filePath)) {
						return;
					}

					final FileExplorerActivity explorer = FileExplorerActivity
							.getInstance();

					String link = (String) FileObjectFactory.getInstance()
							.getFileObject(ShareDialog.this.filePath)
							.getExtra("public_share_link");

					if (link != null && link.length() != 0) {
						return;
					}

					explorer.postRunnable(new Runnable() {
						public void run() {
							BaseDevicePage page = explorer
									.getCurrentPage();
							if (page != null && !page.isRefreshing()) {
								page.refresh(true);
							}
						}
					});
				} catch (NetFsException e) {
					e.printStackTrace();
					updateMessage(
							ShareDialog.this.activity
									.getString(R.string.share_link_failure),
							false);

					AlertUtils.showMessage(ShareDialog.this.activity,
							R.string.share_link_failure);
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread because it is called from the upload and link threads; it can enable
	 * the items but never disables them.
	 */
	private void updateMessage(final String message, final boolean enableItems) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.setMessage(message);

				if (enableItems == true) {
					dialog.setItemsEnable(true);
				}
			}
		});
	}
}
