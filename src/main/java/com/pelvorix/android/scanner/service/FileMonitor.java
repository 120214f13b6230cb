package com.pelvorix.android.scanner.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows changes of the storage: a watch on every folder under the scan roots and the media
 * store's new rows go to one listener, which hands them to the file index in batches.
 */
class FileMonitor {

	/**
	 * The folder watches, one per folder.
	 */
	static class WatchManager {
		private final FileChangeListener listener;
		private final Map<String, FilteredFileWatcher> watchers = new HashMap<String, FilteredFileWatcher>();

		WatchManager(FileChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * Watches the folder and the folders below it.
		 */
		synchronized void addWatch(String path) {
			String dir = path.endsWith("/") ? path : path + "/";
			if (watchers.containsKey(dir) || app.filetask.ScanPathConfig.isIgnored(dir)) {
				return;
			}
			FilteredFileWatcher watcher = new FilteredFileWatcher(dir, listener);
			watchers.put(dir, watcher);
			watcher.startWatching();
			File[] children = new File(dir).listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory()) {
						addWatch(child.getPath());
					}
				}
			}
		}

		synchronized void removeWatch(String path) {
			FilteredFileWatcher watcher = watchers.remove(path.endsWith("/") ? path : path + "/");
			if (watcher != null) {
				watcher.stopWatching();
			}
		}

		synchronized int size() {
			return watchers.size();
		}
	}

	private final AtomicInteger pendingEventCount = new AtomicInteger(0);
	private final Handler handler = new EventHandler();
	private final Runnable flushTask = new FlushCountTask(this);
	private final Set<String> pendingPaths = ConcurrentHashMap.newKeySet();
	private final PathEventListener listener = new PathEventListener(this);
	private final WatchManager watchManager = new WatchManager(listener);
	private final MediaContentMonitor mediaMonitor;
	private boolean rootsWatched = false;

	FileMonitor(Context context) {
		this.mediaMonitor = new MediaContentMonitor(context, listener);
	}

	/**
	 * Watches the scan roots on a thread of its own.
	 */
	void start() {
		new Thread(new PathFlushTask(this)).start();
	}

	/**
	 * A folder whose content is to be indexed again once a watch reports a change under it.
	 */
	void addPendingPath(String path) {
		pendingPaths.add(path);
	}

	boolean isWatching() {
		return rootsWatched;
	}

	static AtomicInteger getPendingEventCount(FileMonitor monitor) {
		return monitor.pendingEventCount;
	}

	static Handler getHandler(FileMonitor monitor) {
		return monitor.handler;
	}

	static Runnable getFlushTask(FileMonitor monitor) {
		return monitor.flushTask;
	}

	static Set<String> getPendingPaths(FileMonitor monitor) {
		return monitor.pendingPaths;
	}

	static WatchManager getWatchManager(FileMonitor monitor) {
		return monitor.watchManager;
	}

	/**
	 * The roots are watched: the media store is followed from now on.
	 */
	static void onRootsWatched(FileMonitor monitor) {
		monitor.rootsWatched = true;
		monitor.mediaMonitor.start();
	}
}
