package com.pelvorix.android.ui.notification;

import android.content.Context;

import com.pelvorix.android.pop.R;

/**
 * The notification of the app's own update download: its progress, then finished or failed.
 */
public class DownloadNotification {
	private static DownloadNotification instance;

	private final Context context;
	private ProgressNotification notification;

	private DownloadNotification(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadNotification getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadNotification(context);
		}
		return instance;
	}

	// Progress above Integer.MAX_VALUE is shown in thousandths.
	public synchronized void updateProgress(long progress, long max) {
		if (notification == null) {
			notification = new ProgressNotification(context);
			notification.setIcon(R.drawable.notify_icon_download);
			notification.setTitle(context.getString(R.string.download_task_title));
			notification.setOngoing(true);
			notification.show();
		}
		long scale = max > Integer.MAX_VALUE ? 1000 : 1;
		notification.setMax((int) (max / scale));
		notification.setProgress((int) (progress / scale));
	}

	public void showFinished() {
		finish(R.drawable.notify_icon_done, R.string.download_completed);
	}

	public void showFailed() {
		finish(R.drawable.notify_icon_failed, R.string.notify_download_failed);
	}

	private synchronized void finish(int icon, int text) {
		if (notification == null) {
			notification = new ProgressNotification(context);
			notification.setTitle(context.getString(R.string.download_task_title));
		}
		notification.setOngoing(false);
		notification.setAutoCancel(true);
		notification.setIcon(icon);
		notification.setText(context.getString(text));
		notification.show();
		notification = null;
	}
}
