/*
 * Keeps decoded bitmaps in a memory cache bounded by bytes and least-recently-used order, and
 * decodes misses from disk on one background thread. load answers a hit at once; on a miss it
 * marks the request pending, queues it and submits a LoadWorker. Workers drain the shared queue,
 * decode each file, cache the result and call back. When a file is absent, the numeric id at the
 * front of the cache key is reported through onDownloadNeeded. A static set shared by every
 * instance makes sure each id is reported only once until clearPendingIds runs.
 */
package app.filetask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache
{

    public BitmapCache(int cacheSize)
    {
        queue = new ConcurrentLinkedQueue<BitmapRequest>();
        memoryCache = null;
        executor = null;
        // Integer.MIN_VALUE asks for an automatic size of one eighth of the heap limit, clamped to
        // the int range. For example, a 256 MB max memory gives a 32 MB budget.
        if (cacheSize == Integer.MIN_VALUE)
        {
            long maxBitmapMemory = Runtime.getRuntime().maxMemory() / 8L;
            if (maxBitmapMemory > Integer.MAX_VALUE)
                cacheSize = Integer.MAX_VALUE;
            else
                cacheSize = (int)maxBitmapMemory;
        }
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Each entry is weighed as row bytes times height. This makes cacheSize a byte
                // budget, not an entry count.
                return value.getRowBytes() * value.getHeight();
            }

        }
;
        executor = Executors.newSingleThreadExecutor();
    }

    private Bitmap getCachedBitmap(String cacheKey)
    {
        Bitmap bitmap = memoryCache.get(cacheKey);
        // A recycled bitmap that is still stored counts as a miss, so callers are never handed one
        // that can no longer be drawn.
        if (bitmap != null && !bitmap.isRecycled())
            return bitmap;
        else
            return null;
    }

    public static void clearPendingIds()
    {
        pendingIds.clear();
    }

    public void resize(int cacheSize)
    {
        synchronized (this)
        {
            // The same sentinel as in the constructor selects one eighth of the heap limit.
            if (cacheSize == Integer.MIN_VALUE)
            {
                long maxBitmapMemory = Runtime.getRuntime().maxMemory() / 8L;
                if (maxBitmapMemory > Integer.MAX_VALUE)
                    cacheSize = Integer.MAX_VALUE;
                else
                    cacheSize = (int)maxBitmapMemory;
            }
            try
            {
                // Errors from evictAll are swallowed so the replacement cache is still installed.
                // The old cache's contents are dropped either way.
                memoryCache.evictAll();
            }
            catch (Throwable throwable) { }
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {

                @Override
                protected int sizeOf(String key, Bitmap value)
                {
                    return value.getRowBytes() * value.getHeight();
                }

            }
;
        }
    }

    public void load(BitmapRequest request)
    {
        synchronized (this)
        {
            Bitmap bitmap = getCachedBitmap(request.getKey());
            if (bitmap != null)
                request.onLoaded(bitmap);
            else
            {
                // The caller is told the request is pending before it is queued, so a worker's
                // onLoaded can only arrive after onPending.
                request.onPending();
                queue.add(request);
                // Each miss submits another worker. Because a worker drains the whole queue, later
                // workers often find it empty and return at once. The single-thread executor keeps
                // decodes one at a time.
                executor.execute(new LoadWorker());
            }
        }
    }

    public long getMaxSize()
    {
        return memoryCache.maxSize();
    }

    public void cancel(BitmapRequest request)
    {
        synchronized (this)
        {
            // Only a request still waiting in the queue is removed. One that a worker has already
            // polled still gets its callbacks.
            queue.remove(request);
        }
    }

    class LoadWorker
        implements Runnable
    {

        @Override
        public void run()
        {
            do
            {
                try
                {
                    BitmapRequest request = queue.poll();
                    // An empty queue ends this worker. The next load submits a fresh one.
                    if (request == null)
                        return;
                    String cacheKey = request.getKey();
                    // The cache is checked again because an earlier request with the same key may
                    // have been decoded after this one was queued.
                    Bitmap bitmap = getCachedBitmap(cacheKey);
                    if (bitmap == null)
                    {
                        bitmap = BitmapFactory.decodeFile(request.getFilePath());
                        if (bitmap != null)
                        {
                            memoryCache.put(cacheKey, bitmap);
                            request.onLoaded(bitmap);
                        } else
                        {
                            File file = new File(request.getFilePath());
                            // A download is asked for only when the path is missing or is not a
                            // regular file. An existing file that fails to decode gets no callback
                            // at all.
                            if (!file.exists() || !file.isFile())
                            {
                                // The cache key starts with the numeric id, followed by "_"
                                String productId = cacheKey.split("_")[0];
                                // For example, key "42_thumb" yields id 42. A non-numeric prefix
                                // throws NumberFormatException, which the catch below swallows, so
                                // that request gets no callback.
                                int id = Integer.parseInt(productId);
                                // add returns false for an id already in the shared set. As a
                                // result, each id triggers at most one onDownloadNeeded until
                                // clearPendingIds empties the set.
                                if (pendingIds.add(id))
                                {
                                    request.onDownloadNeeded(id, file.getName());
                                }
                            }
                        }
                    } else
                    {
                        request.onLoaded(bitmap);
                    }
                }
                catch (OutOfMemoryError er)
                {
                }
                catch (Exception e)
                {
                }
            } while (true);
        }

        LoadWorker()
        {
        }
    }


    public static interface BitmapRequest
    {

        public abstract void onDownloadNeeded(int i, String s);

        public abstract void onPending();

        public abstract void onLoaded(Bitmap bitmap);

        public abstract String getKey();

        public abstract String getFilePath();
    }


    private ConcurrentLinkedQueue<BitmapRequest> queue;
    private LruCache<String, Bitmap> memoryCache;
    private ExecutorService executor;
    private static Set<Integer> pendingIds = Collections.synchronizedSet(new HashSet<Integer>());

}
