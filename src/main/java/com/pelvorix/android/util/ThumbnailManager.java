package com.pelvorix.android.util;

import com.pelvorix.android.pop.AppSettings;

import java.util.List;

/**
 * The sidebar's fixed rows: the bookmarked folders, read once from the settings and again after
 * initialize.
 */
public class ThumbnailManager {
	private static ThumbnailManager instance;
	private ThumbnailItem[] fixedItems;

	public static synchronized ThumbnailManager getInstance() {
		if (instance == null) {
			instance = new ThumbnailManager();
		}
		return instance;
	}

	public synchronized boolean isInitialized() {
		return this.fixedItems != null;
	}

	public synchronized void initialize() {
		List<String> bookmarks = AppSettings.getInstance().getBookmarks();
		ThumbnailItem[] items = new ThumbnailItem[bookmarks.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ThumbnailItem();
			items[i].title = bookmarks.get(i);
			items[i].path = bookmarks.get(i);
			items[i].summary = FileUtils.getDisplayName(bookmarks.get(i));
			items[i].enabled = true;
		}
		this.fixedItems = items;
	}

	public synchronized ThumbnailItem[] getFixedItems() {
		if (this.fixedItems == null) {
			initialize();
		}
		return this.fixedItems;
	}
}
