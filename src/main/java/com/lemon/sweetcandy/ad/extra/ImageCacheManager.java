package com.lemon.sweetcandy.ad.extra;

import android.content.Context;

import com.nostra13.universalimageloader.core.d;
import com.nostra13.universalimageloader.core.e;

import app.filetask.CacheDirs;
import app.filetask.DiskCache;

import java.io.File;

/**
 * 首次使用时初始化图片加载器
 */
public class ImageCacheManager {
    private static boolean initialized = false;
    private static boolean enabled = true;

    /**
     * Only the first call configures the loader, using that call's context for the cache
     * directory. Later contexts are ignored. When enabled is false, d.a() is returned
     * unconfigured.
     */
    public static d getImageLoader(Context context) {
        if (enabled && !initialized) {
            synchronized (ImageCacheManager.class) {
                if (enabled && !initialized) {
                    initImageLoader(context);
                    initialized = true;
                }
            }
        }
        return d.a();
    }

    private static void initImageLoader(Context context) {
        File cacheDir = CacheDirs.getCacheDir(context,"acmesoft/imagecache/");
        // The value passed to b() is 10 * 1024 * 1024 = 10,485,760.
        e config = new e.a(context)
                .b(10 * 1024 * 1024)
                .a(new DiskCache(cacheDir))
                .a();
        d.a().a(config);
    }
    
}
