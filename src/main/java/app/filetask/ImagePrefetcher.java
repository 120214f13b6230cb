package app.filetask;

import com.lemon.sweetcandy.ad.extra.ImageCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvorix.android.pop.FexApplication;

/**
 * Loads an image into the image loader's disk cache before it is shown, so that a later look-up
 * in the cache finds its file.
 */
class ImagePrefetcher {

    static void prefetch(String url) {
        ImageCacheManager.getImageLoader(FexApplication.getInstance()).loadImage(url,
                new DisplayImageOptions.Builder().cacheOnDisk(true).build(), null);
    }
}
