package com.pelvorix.android.scanner.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;

import app.filetask.ScanPathConfig;

import java.util.List;

/**
 * Follows the media store's file table: when it changes, ContentSyncTask reports the rows added
 * since the last look under the scan roots.
 */
class MediaContentMonitor {

	private static long lastMaxId = 0;
	private static long lastCount = 0;

	private final Context context;
	private final FileChangeListener listener;
	private final Uri uri = MediaStore.Files.getContentUri("external");

	MediaContentMonitor(Context context, FileChangeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	void start() {
		Pair<Long, Long> now = queryMaxIdAndCount(context);
		lastMaxId = now.first;
		lastCount = now.second;
		context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				new Thread(new ContentSyncTask(MediaContentMonitor.this)).start();
			}
		});
	}

	/**
	 * The largest row id of the file table and its number of rows; (0, 0) when it can't be read.
	 */
	static Pair<Long, Long> queryMaxIdAndCount(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[] {"max(_id)", "count(*)"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return new Pair<Long, Long>(cursor.getLong(0), cursor.getLong(1));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new Pair<Long, Long>(0L, 0L);
	}

	static long getLastMaxId() {
		return lastMaxId;
	}

	static void setLastMaxId(long id) {
		lastMaxId = id;
	}

	static long getLastCount() {
		return lastCount;
	}

	static void setLastCount(long count) {
		lastCount = count;
	}

	static Context getContext(MediaContentMonitor monitor) {
		return monitor.context;
	}

	static FileChangeListener getListener(MediaContentMonitor monitor) {
		return monitor.listener;
	}

	static Uri getUri(MediaContentMonitor monitor) {
		return monitor.uri;
	}

	static String[] getProjection() {
		return new String[] {MediaStore.MediaColumns.DATA};
	}

	static List<String> getWatchedPaths(MediaContentMonitor monitor) {
		return ScanPathConfig.getRootPaths();
	}
}
