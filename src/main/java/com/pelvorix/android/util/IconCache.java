/*
 * Caches icons downloaded from URLs as files named "cache_" plus the URL's MD5 under the app's
 * icons directory, and delivers them to handlers or callbacks. loadIcon serves a cached file at
 * once. Otherwise, when Wi-Fi or mobile data is up, fetchIcon starts one download per URL hash,
 * and later requests for the same hash join its waiting sets. On completion both waiting sets are
 * removed under the pendingLoads lock and are notified only if the file exists. clearOldIcons
 * prunes cached files by age.
 */
package com.pelvorix.android.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.baidu.android.common.security.MD5Util;
import com.pelvorix.android.pop.AppConstants;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IconCache {
    private static final String appDir = AppConstants.APP_DIR;
    private static final String iconDir = appDir + "/icons";

    // handlers waiting for a download in progress, keyed by url hash
    private static Map<String, Set<Handler>> pendingLoads = new HashMap<String, Set<Handler>>();

    // callbacks waiting for a download in progress, keyed by url hash, guarded by pendingLoads
    private static Map<String, Set<ImageLoadCallback>> pendingCallbacks =
            new HashMap<String, Set<ImageLoadCallback>>();

    public interface ImageLoadCallback {
        void onLoaded(Drawable drawable, String url);
    }

    public static void clearOldIcons(int days) {
        if (days > 0) {
            File iconDirFile = new File(iconDir);
            if (!iconDirFile.exists() || !iconDirFile.isDirectory())
                return;

            File[] subFiles = iconDirFile.listFiles();
            if (subFiles == null)
                return;

            long now = System.currentTimeMillis();
            // For days = 7 the period is 7 * 86,400,000 = 604,800,000 ms; the long literal keeps
            // the product from overflowing int.
            long period = days * 24L * 3600 * 1000;
            for (File oneFile : subFiles) {
                String name = oneFile.getName();
                final String prex = "/cache_".substring(1);
                if (name.startsWith(prex)) {
                    // Only cache_ files last modified more than the period ago are deleted; other
                    // files in the directory are kept.
                    if (now - period > oneFile.lastModified()) {
                        oneFile.delete();
                    }
                }
            }
        }
    }

    private static void fetchIcon(String url, final Handler handler, final ImageLoadCallback callback) {
        final String hash = hashKey(url);
        // The check and the creation of both sets happen under one lock, so concurrent requests
        // for one URL start a single download.
        synchronized (pendingLoads) {
            boolean loading = pendingLoads.containsKey(hash);
            if(loading) {
                if(handler != null) {
                    pendingLoads.get(hash).add(handler);
                }
                if(callback != null) {
                    pendingCallbacks.get(hash).add(callback);
                }
                // A joining request returns without starting a download and is notified when the
                // first request's download completes.
                return;
            } else {
                Set<Handler> handlers = new HashSet<Handler>();
                if(handler != null) {
                    handlers.add(handler);
                }
                pendingLoads.put(hash, handlers);
                Set<ImageLoadCallback> callbacks = new HashSet<ImageLoadCallback>();
                if(callback != null) {
                    callbacks.add(callback);
                }
                pendingCallbacks.put(hash, callbacks);
            }
        }

        HttpDownloader downloader = new HttpDownloader(url);
        // The hash travels on the downloader, so the listener can find the waiting sets from the
        // token alone.
        downloader.data = hash;

        String path = iconDir + "/cache_" + hash;
        downloader.setPath(path);
        downloader.setCallbackToken(downloader);
        downloader.setListener(new HttpDownloader.DownloadListener() {
            private int count = 0;

            @Override
            public void downloadCompleted(Object t) {
                HttpDownloader downloader = (HttpDownloader) t;
                String path = downloader.getPath();
                String hash = (String)downloader.data;
                Set<Handler> handlerSet = Collections.emptySet();
                Set<ImageLoadCallback> callbackSet = null;
                synchronized (pendingLoads) {
                    handlerSet = pendingLoads.remove(hash);
                    callbackSet = pendingCallbacks.remove(hash);
                }

                if(new File(path).exists()) {
                    if(handlerSet != null) {
                        for (Handler h : handlerSet) {
                            // Each handler gets a message with what 0 and the cached file path as
                            // obj.
                            h.sendMessage(h.obtainMessage(0, path));
                        }
                    }
                    if(callbackSet != null) {
                        for (ImageLoadCallback cb : callbackSet) {
                            // Each callback decodes its own drawable from the cached file, so
                            // callbacks do not share one instance.
                            Drawable drw = getCachedDrawable(url);
                            cb.onLoaded(drw, url);
                        }
                    }
                }
            }

            @Override
            public void downloadError(Object t, Throwable error) {
                AppLog.e("image", "download image error!");
                count++;
                HttpDownloader downloader = (HttpDownloader) t;
                // Resumes a partial download, and the count check allows at most two resumes; a
                // third error, or an error before any data arrived, deletes the partial file.
                if (downloader.getTotalLength() > 0 && downloader.getDownloadedLength() > 0
                        && count < 3) {
                    downloader.resume();
                } else {
                    File file = new File(downloader.getPath());
                    file.delete();
                }
            }


            @Override
            public void downloadProgress(Object t, long complete, long total) {
            }

            @Override
            public void downloadStarted(Object t) {
            }
        });
        downloader.start();
    }

    public static void loadIcon(String url, ImageLoadCallback callback) {
        if(url != null) {
            Drawable drawable = getCachedDrawable(url);
            // A cached icon with a null callback falls through, and because the callback check
            // below also fails, nothing is fetched.
            if(drawable != null && callback != null) {
                callback.onLoaded(drawable, url);
                return;
            }

            // Without a network connection a missing icon is not requested and the callback is
            // never called.
            boolean hasNet = NetworkUtils.isWifiConnected() || NetworkUtils.isMobileConnected();
            if(hasNet && callback != null) {
                requestIcon(url, callback);
            }
        }
    }

    private static String hashKey(String key) {
        // The MD5 of the URL's bytes in the platform default charset keys both the pending maps
        // and the cache file name.
        return MD5Util.toMd5(key.getBytes(), true);
    }

    private static void requestIcon(String url, ImageLoadCallback callback) {
        fetchIcon(url, null, callback);
    }

    private static Drawable getCachedDrawable(String url) {
        Drawable drawable = null;
        String hash = hashKey(url);
        String path = iconDir + "/cache_" + hash;

        File file = new File(path);
        if (file.exists()) {
            drawable = BitmapDrawable.createFromPath(path);
        }
        return drawable;
    }
}
