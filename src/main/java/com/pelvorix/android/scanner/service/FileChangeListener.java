package com.pelvorix.android.scanner.service;

/**
 * Hears of changed files: the source (1 a folder watch, 2 the media store), the FileObserver event
 * bit, the path and its type (0 unknown, 1 folder, 2 file); onResync when the changes can't be
 * followed one by one.
 */
interface FileChangeListener {
	void onResync();

	void onFileEvent(int source, int event, String path, int pathType);
}
