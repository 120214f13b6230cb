package com.lemon.sweetcandy.ad.extra;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 首次使用时初始化图片加载器
 */
public class ImageCacheManager {
    private static boolean initialized = false;
    private static boolean enabled = true;

    /**
     * Only the first call configures the loader, using that call's context for the cache
     * directory. Later contexts are ignored. When enabled is false, the loader is returned
     * unconfigured.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (enabled && !initialized) {
            synchronized (ImageCacheManager.class) {
                if (enabled && !initialized) {
                    initImageLoader(context);
                    initialized = true;
                }
            }
        }
        return ImageLoader.getInstance();
    }

    private static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,"acmesoft/imagecache/");
        // The memory cache size is 10 * 1024 * 1024 = 10,485,760.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(10 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);
    }
    
}
