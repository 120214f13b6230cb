package app.filetask;

/**
 * Told how much a finished download moved over the network; error is -1 for a success.
 */
public interface AssetListener {
    void onDownloadTraffic(CacheEntry entry, long total, int error);
}
