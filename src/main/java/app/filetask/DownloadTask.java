package app.filetask;

import com.elderix.sdk.model.AdUnit;

/**
 * A download of one of an ad's files for a placement group (the token): the cache entry with the
 * ad it belongs to. cancel stops it before it starts.
 */
public class DownloadTask extends CacheEntry {
    private volatile boolean cancelled;

    public String getGroupName() {
        return getToken();
    }

    public String getTaskName() {
        return getFileName();
    }

    public AdUnit getProfile() {
        return getModel();
    }

    public Integer getAdId() {
        return getModel() != null ? getModel().getId() : null;
    }

    public int getLayer() {
        return getModel() != null ? getModel().getLayer() : 0;
    }

    public String getAsset() {
        return getUrl();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
