package app.filetask;

import android.content.Context;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Downloads the SDK's files (ad assets, the skin zip) one at a time on its executor, in the
 * order CacheEntry.PriorityComparator gives. Each entry's listener hears when the download starts
 * and how it ended; a failed one is tried again while it has retries and the listener wants it.
 */
public class AssetQueue {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_FILE = -2;
    public static final int ERROR_QUOTA = -3;
    public static final int ERROR_SKIPPED = 5;

    /**
     * A download's place in the queue; higher codes go first.
     */
    public static class Status {
        public static final Status PENDING = new Status(false, 0, 0, 0, 0, 0);

        private final boolean active;
        private final int priority;
        private final int id;
        private final int candidatePriority;
        private final int size;
        private final int attempts;

        public Status(boolean active, int priority, int id, int candidatePriority, int size, int attempts) {
            this.active = active;
            this.priority = priority;
            this.id = id;
            this.candidatePriority = candidatePriority;
            this.size = size;
            this.attempts = attempts;
        }

        /**
         * Active groups first, then by group priority, candidate priority and weight.
         */
        public int getCode() {
            return (active ? 1000000 : 0) + priority * 10000 + candidatePriority * 100 + size;
        }
    }

    /**
     * A download's listener. shouldStart is asked before each attempt; false ends the download with
     * ERROR_SKIPPED. A failed attempt is tried again while the entry has retries left.
     */
    public interface Listener<T extends CacheEntry> {
        boolean shouldStart(T entry);

        void onStart(T entry);

        void onSuccess(T entry, long size);

        void onFailure(T entry, int error, long size);
    }

    private final PriorityQueue<CacheEntry> pending = new PriorityQueue<CacheEntry>(11, new CacheEntry.PriorityComparator());
    private final Set<String> running = new HashSet<String>();
    private final Context context;
    private long permanentQuota;
    private long ephemeralQuota;
    private final ExecutorService executor;
    private boolean paused = false;
    private boolean shutdown = false;
    private boolean draining = false;

    public AssetQueue(Context context, long permanentQuota, long ephemeralQuota, CacheStore config, ExecutorService executor) {
        this.context = context;
        this.permanentQuota = permanentQuota;
        this.ephemeralQuota = ephemeralQuota;
        this.executor = executor;
    }

    public static String describeError(int error) {
        switch (error) {
            case ERROR_NETWORK:
                return "NETWORK";
            case ERROR_FILE:
                return "FILE";
            case ERROR_QUOTA:
                return "QUOTA";
            case ERROR_SKIPPED:
                return "SKIPPED";
            default:
                return "HTTP " + error;
        }
    }

    public void enqueue(Collection<? extends CacheEntry> entries) {
        synchronized (this) {
            for (CacheEntry entry : entries) {
                if (!shutdown && !pending.contains(entry)) {
                    pending.add(entry);
                }
            }
        }
        drain();
    }

    public void enqueue(CacheEntry entry) {
        synchronized (this) {
            if (shutdown || pending.contains(entry)) {
                return;
            }
            pending.add(entry);
        }
        drain();
    }

    public synchronized void setPermanentQuota(long bytes) {
        permanentQuota = bytes;
    }

    public synchronized void setEphemeralQuota(long bytes) {
        ephemeralQuota = bytes;
    }

    /**
     * Keeps the SDK folder's downloaded files within both quotas: the oldest files go first. Hidden
     * files (the SDK's saved configs) and downloads in progress (".part") stay.
     */
    public void trimCache() {
        File[] files = new File(StorageManager.getInstance(context).getDirectory()).listFiles();
        if (files == null) {
            return;
        }
        List<File> downloads = new ArrayList<File>();
        long total = 0;
        for (File file : files) {
            if (file.isFile() && !file.getName().startsWith(".") && !file.getName().endsWith(".part")) {
                downloads.add(file);
                total += file.length();
            }
        }
        Collections.sort(downloads, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long quota;
        synchronized (this) {
            quota = permanentQuota + ephemeralQuota;
        }
        for (File file : downloads) {
            if (total <= quota) {
                break;
            }
            total -= file.length();
            if (!file.delete()) {
                Logger.logWarning("cannot delete %s", file);
            }
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public void resume() {
        synchronized (this) {
            paused = false;
        }
        drain();
    }

    public synchronized void clearPending() {
        pending.clear();
    }

    public synchronized void shutdown() {
        shutdown = true;
        pending.clear();
    }

    /**
     * Keys of the entries downloading now.
     */
    public synchronized Set<String> getRunning() {
        return new HashSet<String>(running);
    }

    private void drain() {
        synchronized (this) {
            if (draining || paused || shutdown || pending.isEmpty()) {
                return;
            }
            draining = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    CacheEntry entry;
                    synchronized (AssetQueue.this) {
                        entry = paused || shutdown ? null : pending.poll();
                        if (entry == null) {
                            draining = false;
                            return;
                        }
                        running.add(String.valueOf(entry.getKey()));
                    }
                    try {
                        download(entry);
                    } finally {
                        synchronized (AssetQueue.this) {
                            running.remove(String.valueOf(entry.getKey()));
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void download(CacheEntry entry) {
        Listener<CacheEntry> listener = entry.getListener();
        if ((entry instanceof DownloadTask && ((DownloadTask) entry).isCancelled())
                || (listener != null && !listener.shouldStart(entry))) {
            if (listener != null) {
                listener.onFailure(entry, ERROR_SKIPPED, 0);
            }
            return;
        }
        if (listener != null) {
            listener.onStart(entry);
        }
        int error = 0;
        long total = 0;
        HttpURLConnection conn = null;
        File target = new File(entry.getPath());
        File temp = new File(entry.getPath() + ".part");
        try {
            conn = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error = code;
            } else {
                entry.setContentLength(conn.getContentLength());
                if (conn.getContentLength() > Math.max(permanentQuota, ephemeralQuota)) {
                    error = ERROR_QUOTA;
                } else {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            total += count;
                            entry.setDownloadedBytes(total);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!(temp.renameTo(target) || (target.delete() && temp.renameTo(target)))) {
                        error = ERROR_FILE;
                    }
                }
            }
        } catch (java.io.FileNotFoundException e) {
            error = ERROR_FILE;
        } catch (Exception e) {
            Logger.logException(e);
            error = ERROR_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            temp.delete();
        }

        if (error == 0) {
            entry.markFinished();
            if (listener != null) {
                listener.onSuccess(entry, total);
            }
        } else if (entry.getRetries() > 0) {
            entry.setRetries(entry.getRetries() - 1);
            synchronized (this) {
                if (!shutdown) {
                    pending.add(entry);
                }
            }
        } else if (listener != null) {
            listener.onFailure(entry, error, total);
        }
    }
}
