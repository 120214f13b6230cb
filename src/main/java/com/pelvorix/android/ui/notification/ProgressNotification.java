package com.pelvorix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.filetask.NotificationChannelHelper;

/**
 * One status-bar notification with a progress bar, under an id of its own. Each setter keeps its
 * value and, once the notification is shown, posts it again; cancel removes it for good.
 */
public class ProgressNotification {
	static final String CHANNEL_ID = "tasks";
	private static int nextId = 0x7a000;

	private final Context context;
	private final int id;
	private int icon;
	private CharSequence title;
	private CharSequence text;
	private boolean ongoing;
	private boolean autoCancel;
	private int max;
	private int progress;
	private PendingIntent contentIntent;
	private PendingIntent deleteIntent;
	private boolean shown = false;
	private boolean cancelled = false;

	public ProgressNotification(Context context) {
		this.context = context.getApplicationContext();
		synchronized (ProgressNotification.class) {
			this.id = nextId++;
		}
	}

	public int getId() {
		return id;
	}

	public void setIcon(int icon) {
		this.icon = icon;
		refresh();
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		refresh();
	}

	public void setText(CharSequence text) {
		this.text = text;
		refresh();
	}

	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
		refresh();
	}

	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
		refresh();
	}

	public void setMax(int max) {
		this.max = max;
		refresh();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		refresh();
	}

	/** The intent that a tap sends: an activity to start, or else a broadcast. */
	public void setContentIntent(Intent intent, boolean activity) {
		this.contentIntent = pending(intent, activity);
		refresh();
	}

	/** The intent sent when the user clears the notification. */
	public void setDeleteIntent(Intent intent, boolean activity) {
		this.deleteIntent = pending(intent, activity);
		refresh();
	}

	public void show() {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			shown = true;
		}
		post();
	}

	public void update() {
		show();
	}

	public void cancel() {
		synchronized (this) {
			cancelled = true;
		}
		manager().cancel(id);
	}

	private void refresh() {
		synchronized (this) {
			if (!shown || cancelled) {
				return;
			}
		}
		post();
	}

	private PendingIntent pending(Intent intent, boolean activity) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		if (activity) {
			return PendingIntent.getActivity(context, id, intent, flags);
		}
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, id, intent, flags);
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private synchronized void post() {
		Notification.Builder builder = NotificationChannelHelper.getInstance(context).createBuilder(CHANNEL_ID)
				.setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setOngoing(ongoing).setAutoCancel(autoCancel).setOnlyAlertOnce(true);
		// A running notification shows its bar; an indeterminate one until the first maximum.
		if (ongoing) {
			builder.setProgress(max, progress, max <= 0);
		}
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		if (deleteIntent != null) {
			builder.setDeleteIntent(deleteIntent);
		}
		manager().notify(id, builder.build());
	}
}
