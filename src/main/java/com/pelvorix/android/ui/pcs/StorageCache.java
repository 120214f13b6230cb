/*
 * Keeps one process-wide PCS storage quota entry and reloads it under a lock until it shows free
 * space above zero. If there is no login or no network, the entry is zeroed; otherwise it is
 * filled from getQuota, and a failed load leaves zeros, so the next call tries again. The path
 * argument is not compared with the cached one.
 */
package com.pelvorix.android.ui.pcs;

import com.pelvorix.android.util.NetworkUtils;

import app.filetask.TokenStore;

public class StorageCache {
	static StorageInfo cache;
	static Object lock = new Object();

	public static class StorageInfo {
		public long total;
		public long free;
		String path;
	}

	public static StorageInfo load(String path) {
		synchronized (lock) {
			try {
				if (cache != null && cache.free > 0) {
					return cache;
				}

				cache = new StorageInfo();
				cache.path = path;

				if (!PcsManager.getInstance().isLoggedIn() || !NetworkUtils.isNetworkAvailable()) {
					cache.total = 0;
					cache.free = 0;
					return cache;
				}
			} catch (Exception e) {
				return cache;
			}
			try {
				// getQuota returns free space at index 0 and total space at index 1.
				long[] storage = TokenStore.getQuota(cache.path);
				cache.total = storage[1];
				cache.free = storage[0];
			} catch (Exception e) {
				try {
					e.printStackTrace();
					cache.total = 0;
					cache.free = 0;
				} catch (Exception e1) {
				}

			}
			return cache;
		}
	}

	public static boolean isLoaded() {
		if (cache != null && cache.free > 0) {
			return true;
		} else {
			return false;
		}

	}
}
