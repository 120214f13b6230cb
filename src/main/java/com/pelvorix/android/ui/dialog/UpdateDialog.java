/*
 * Checks a server file for a newer app version and guides the user through getting it, using one
 * BaseDialog whose text and buttons follow the mode and status fields. In mode 1 the check runs
 * through HttpDownloader, whose callbacks send messages to messageHandler. The handler moves to
 * mode 2 with a status of latest, available or error, and redraws through updateUi. Confirming an
 * available update sets mode 3 and opens the store link, or falls back to a download task whose
 * completion opens the saved file. checkAtStart runs the check without showing anything and shows
 * the dialog only when a newer version is found.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.filetask.FileTask;
import app.filetask.OperationListener;
import app.filetask.Task;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DownloaderActivity;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.notification.TaskNotification;
import com.pelvorix.android.util.HttpDownloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class UpdateDialog {

	/**
	 * Parsed server reply: a version string compared as an integer, a store link, and the package
	 * download URLs.
	 */
	public static class UpdateInfo {
		public String version;
		public String market;
		public List<String> urls;
	}

	/**
	 * Screen state read by updateUi and the listeners: 1 checking, 2 result shown, 3 downloading,
	 * 4 download finished.
	 */
	private int mode = 1;
	/**
	 * Result of the check while mode is 2: 0 latest, 1 update available, 2 error, matching the
	 * messages updateUi picks.
	 */
	private int status = 0;
	private int taskType = 0;
	private Context context;
	private BaseDialog dialog;
	private LinearLayout headerLayout;
	private ProgressBar loadingBar = null;
	private ProgressBar progressBar = null;
	private LinearLayout actionLayout;
	private LinearLayout progressLayout;
	private TextView messageView;
	private ImageView toggleImage = null;
	private TextView detailView;
	private TextView sizeView;
	private boolean expanded = false;
	private HttpDownloader downloader = null;
	private boolean busy = false;
	private String downloadUrl = null;
	private List<String> urls = null;
	private String updateUrl = null;
	// A check of the main window's start shows the dialog only when a newer version is found.
	private boolean showWhenFound = false;

	private static String cachedUrl = null;
	/**
	 * Static, so it outlives this dialog; once the download task is waiting, a later confirm shows
	 * that task instead of starting another download.
	 */
	private static long lastTaskId = -1;

	View dialogView;

	public UpdateDialog(Context context, int mode, UpdateInfo updateInfo, int status) {
		this(context, mode, updateInfo, status, 0);
	}

	/**
	 * Copies the URL list so later changes to updateInfo.urls do not reach this dialog;
	 * updateInfo.urls must not be null.
	 */
	public UpdateDialog(Context context, int mode, UpdateInfo updateInfo, int status, int title) {
		this.context = context;
		this.mode = mode;

		downloadUrl = updateInfo.market;
		urls = new ArrayList();
		urls.addAll(updateInfo.urls);
		this.status = status;

		initViews(title);
	}

	/**
	 * With mode 1 this starts the network check at once, because initViews ends by calling
	 * updateUi.
	 */
	public UpdateDialog(Context context, int mode, String updateUrl) {
		this.context = context;
		this.mode = mode;
		this.updateUrl = updateUrl;

		initViews(0);
	}

	private void initViews(int title) {
		LayoutInflater factory = InflaterProvider.from(context);
		dialogView = factory.inflate(R.layout.update_dialog, null);

		headerLayout = (LinearLayout) dialogView.findViewById(R.id.header);
		loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading_progress_bar);
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
		actionLayout = (LinearLayout) dialogView.findViewById(R.id.action_layout);
		progressLayout = (LinearLayout) dialogView.findViewById(R.id.progress_layout);
		messageView = (TextView) dialogView.findViewById(R.id.message);
		toggleImage = (ImageView) dialogView.findViewById(R.id.toggle_button);
		sizeView = (TextView) dialogView.findViewById(R.id.transfer_size);
		detailView = (TextView) dialogView.findViewById(R.id.details);

		// Progress values for this bar run from 0 to 1000.
		progressBar.setMax(1000);

		BaseDialog.Builder builder = new BaseDialog.Builder(context);

		if (title == 0) {
			title = R.string.title_update;
		}

		dialog = builder.setTitle(title).setContentView(dialogView).setPositiveButton(R.string.title_update, confirmListener)
				.setNegativeButton(R.string.text_cancel, cancelListener).create();

		toggleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While busy the details panel does not toggle, just as updateUi does nothing
				// while busy.
				if (busy)
					return;
				expanded = !expanded;
				detailView.setVisibility(expanded ? View.VISIBLE : View.GONE);
				if (expanded) {
					toggleImage.setImageResource(R.drawable.arrow_normal);
				} else {
					toggleImage.setImageResource(R.drawable.arrow_down);
				}
			}
		});

		updateUi();
	}

	private String getStringRes(int resCls) {
		return context.getString(resCls);
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 6 and 7 come from startUpdateCheck; 8, 9 and 10 pass download progress,
			// finish and failure on to the download notification.
			if (msg.what == 6) {
				mode = 2;
				status = 2; // error
				updateUi();
			} else if (msg.what == 7) {
				mode = 2;
				UpdateInfo info = (UpdateInfo) msg.obj;

				// A null info means the reply was missing or could not be parsed; it is shown as
				// already up to date, not as an error.
				if (info == null) {
					mode = 2;
					status = 0; // no update
					updateUi();
				} else {
					// A missing or non-numeric version stays 0 and reads as no update: with
					// current code 120, "121" gives status 1 while "abc" gives status 0.
					int version = 0;
					int currentVersion = com.pelvorix.android.pop.AppConstants.getVersionCode();
					try {
						version = Integer.parseInt(info.version);
					} catch (Exception e) {
					}

					if (currentVersion < version) {
						status = 1; // update available
					} else {
						status = 0;
					}
					downloadUrl = info.market;
					urls = info.urls;
					AppSettings.getInstance().setLastUpdateCheckTime(new Date().getTime());
					updateUi();
					// Only set by checkAtStart; a dialog the user opened is just redrawn.
					if (showWhenFound && status == 1) {
						show();
					}
				}
			} else if (msg.what == 8) {
				long progress = (Long) downloader.data;
				long max = (Long) downloader.extra;
				com.pelvorix.android.ui.notification.DownloadNotification.getInstance(FexApplication.getInstance()).updateProgress(progress, max);
			} else if (msg.what == 9) {
				com.pelvorix.android.ui.notification.DownloadNotification.getInstance(FexApplication.getInstance()).showFinished();
			} else if (msg.what == 10) {
				com.pelvorix.android.ui.notification.DownloadNotification.getInstance(FexApplication.getInstance()).showFailed();
			}
		}
	};

	/**
	 * The downloader is its own callback token and carries the handler in its data field, so the
	 * listener can find where to report. An error sends message 6 with the cancelled flag;
	 * completion sends message 7 with the parsed info, or null.
	 */
	public static void startUpdateCheck(final Handler h, String url) {
		HttpDownloader downloader = new HttpDownloader(url);
		downloader.mode = 1;
		downloader.data = h;
		downloader.setCallbackToken(downloader);
		downloader.setListener(new HttpDownloader.DownloadListener() {
			@Override
			public void downloadStarted(Object token) {
			}

			@Override
			public void downloadError(Object token, Throwable error) {
				Handler handler = (Handler) ((HttpDownloader) token).data;
				handler.sendMessage(handler.obtainMessage(6, ((HttpDownloader) token).isCancelled()));
			}

			@Override
			public void downloadCompleted(Object token) {
				String value = ((HttpDownloader) token).getContent();
				UpdateInfo info = null;
				if (value != null) {
					info = parseUpdateInfo(value);
				}
				Handler handler = (Handler) ((HttpDownloader) token).data;
				handler.sendMessage(handler.obtainMessage(7, info));
			}

			@Override
			public void downloadProgress(Object token, long progress, long max) {
			}

		});
		downloader.start();
	}

	/**
	 * The check of the main window's start: at most once a day, when the setting names the update
	 * server's file; a newer version is offered in the dialog, anything else shows nothing.
	 */
	public static void checkAtStart(Activity activity) {
		String url = AppSettings.getInstance().getUpdateUrl();
		// Runs only when a URL is set and at least 24 hours (86,400,000 ms) have passed since the
		// stored check time, which defaults to 0, so a first check always runs.
		if (url.length() > 0 && System.currentTimeMillis() - AppSettings.getInstance().getLong("last_update_check", 0L) >= 24 * 3600 * 1000L) {
			// The result arrives as a message to messageHandler, so when this runs on that
			// handler's thread the flag is set before the result is handled.
			new UpdateDialog(activity, 1, url).showWhenFound = true;
		}
	}

	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// In mode 2 only status 1 acts, though the click is logged for every result; in mode 4
			// only taskType 9 opens the file; other modes just close.
			if (mode == 2) {
				if (status == 1) {
					UpdateDialog.this.mode = 3;
					// The store path dismisses inside tryOpenUpdate and returns false; the
					// download paths return true and are dismissed here.
					if (tryOpenUpdate()) {
						dismiss();
					}
				}

				logStatistic("update_dialog_click");
			} else if (mode == 4) {
				if (taskType == 9) {
					Intent intent = com.pelvorix.android.pop.app.FileOpenIntents.create(context, downloader.getPath());
					context.startActivity(intent);
					dismiss();
				}
			} else {
				dismiss();
			}
		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only mode 3 has a running download to cancel; every mode then closes the dialog.
			if (mode == 3) {
				if (downloader != null) {
					downloader.cancel();
				}
			}
			dismiss();
		}
	};

	private void updateUi() {
		if (busy)
			return;
		// Each redraw in mode 1 starts another check, so mode must leave 1 before updateUi runs
		// again.
		if (mode == 1) {
			messageView.setText(getStringRes(R.string.update_checking_message));
			loadingBar.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);

			dialog.setSingleButton(getStringRes(R.string.text_cancel), cancelListener);
			startUpdateCheck(messageHandler, updateUrl);
		} else if (mode == 2) {
			loadingBar.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			if (status == 0) {
				messageView.setText(getStringRes(R.string.message_already_latest_version));
			} else if (status == 1) {
				messageView.setText(getStringRes(R.string.message_update_available));
				// Only an available update gets the update and cancel pair, with focus on update.
				dialog.setConfirmButton(getStringRes(R.string.title_update), confirmListener);
				dialog.setCancelButton(getStringRes(R.string.text_cancel), cancelListener);
				dialog.getConfirmButton().requestFocus();
			} else if (status == 2) {
				messageView.setText(getStringRes(R.string.message_check_update_error));
			}
		} else if (mode == 3) {
			messageView.setText(getStringRes(R.string.progress_downloading));
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.GONE);

			dialog.setSingleButton(getStringRes(R.string.text_cancel), cancelListener);
		} else if (mode == 4) {
			if (taskType == 9) {
				messageView.setText(getStringRes(R.string.install_update));
				dialog.setConfirmButton(getStringRes(R.string.text_install), confirmListener);
				dialog.setCancelButton(getStringRes(R.string.text_cancel), cancelListener);
				dialog.getConfirmButton().requestFocus();
			} else {
				messageView.setText(getStringRes(R.string.download_completed));
			}
		}
	}

	/**
	 * Returns null when parsing fails, when the reply is not an object, when "urls" is missing, or
	 * when no item has a "url"; one item that is not an object nulls the whole reply. For example,
	 * urls [{"url":"a"},{}] yields just "a".
	 */
	private static UpdateInfo parseUpdateInfo(String data) {
		try {
			UpdateInfo info = new UpdateInfo();
			JSONParser parser = new JSONParser();
			Map map = (Map) parser.parse(data);
			if (map == null)
				return null;
			info.version = (String) map.get("version");
			info.market = (String) map.get("market");
			JSONArray urls = (JSONArray) map.get("urls");
			if (urls instanceof JSONArray) {
				info.urls = new ArrayList<String>();
				Iterator iterator = urls.iterator();
				while (iterator.hasNext()) {
					Map item = (Map) iterator.next();
					String url = (String) item.get("url");
					if (url != null) {
						info.urls.add(url);
					}
				}
			}
			if (info.urls.size() == 0) {
				return null;
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	private boolean tryOpenUpdate() {
		boolean success = false;
		try {
			// With no store app, the thrown ActivityNotFoundException leads into the same fallback
			// as a failed store launch.
			if (FexApplication.getInstance().hasMarketApp()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downloadUrl));

				if (context instanceof FileExplorerActivity) {
					((FileExplorerActivity) (context)).startExternalActivity(intent);
				} else {
					context.startActivity(intent);
				}

				dismiss();
			} else {
				throw new ActivityNotFoundException();
			}
		} catch (ActivityNotFoundException e) {
			// no market app, fall back to downloading the package
			String url = urls.get(0);
			// An earlier download task that still exists is shown through ShowDialogActivity,
			// rather than starting a second download from the first URL.
			if (lastTaskId != -1 && Task.findById(lastTaskId) != null) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), ShowDialogActivity.class.getName());
				intent.putExtra("task_id", lastTaskId);
				intent.putExtra("task_title", context.getString(R.string.download_task_title));
				context.startActivity(intent);
				success = true;
			} else {
				String targetDir = AppSettings.getInstance().getDownloadPath();
				DownloaderActivity.startDownload((Activity) context, targetDir, url, new OperationListener() {
					@Override
					public void onStatusChanged(Task task, int oldStatus, int status) {
						// 4: completed
						if (status == 4) {
							String path = ((FileTask) task).getSavePath();
							// The saved file is opened as a new task, and that task's notification
							// is closed if one is registered.
							Intent intent = com.pelvorix.android.pop.app.FileOpenIntents.create(context, path);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							TaskNotification notification = OperationProgressDialog.notificationsById.get(task.getId());
							if (notification != null) {
								notification.dismiss();
							}
						// 2: waiting
						} else if (status == 2) {
							// Recorded once the task is waiting, so a later confirm finds it
							// through Task.findById.
							lastTaskId = task.getId();
						}
					}
				},false, null, false, null, true);
				success = true;
			}
		} catch (Exception e) {
		}
		// Any other exception in either path leaves this false.
		return success;
	}

	public void hideProgress() {
		if (dialogView != null) {
			dialogView.findViewById(R.id.action_layout).setVisibility(View.GONE);
		}
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * Every show is logged under update_dialog_show.
	 */
	public void show() {
		dialog.show();
		logStatistic("update_dialog_show");
	}

	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * Only the show and click keys are logged, as "show" and "click"; null or other keys are
	 * ignored, and logging failures are only printed.
	 */
	public static void logStatistic(String key) {
		String data;
		
		if (key != null) {
			if (key.equals("update_dialog_show")) {
				data = "show";
			} else if (key.equals("update_dialog_click")) {
				data = "click";
			} else {
				return;
			}
			
			try {
				StatisticsManager.getInstance().logEvent(key, data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
}
