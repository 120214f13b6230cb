/*
 * Turns ranked ad candidates for one cache entry into prioritized asset download tasks and reports
 * unit readiness through a DownloadCallback. drainCandidates polls a candidate queue and passes
 * each candidate either to the CandidateResolver or to the RetryPolicy, which fill a layer map
 * that comes back inside a CacheState. processResult walks those layers, builds tasks through
 * enqueueAsset and createDownloadTask, hands the batch to the AssetQueue, and starts or stops the
 * Dispatcher timer for the entry key. The handler, clock and timer manager are set only through
 * setters and must be set before these methods run; both main methods hold the instance lock.
 */
package app.filetask;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.media.AssetUtils;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.CacheState;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaFiles;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

public class DownloadScheduler {
    private boolean debugEnabled = false;
    private Handler handler = null;
    private DataSource clock = null;
    private CandidateSource resourceStore = null;
    private Context context = null;
    private AssetQueue downloadQueue = null;
    private EventDispatcher errorLogger = null;
    /**
     * Wait time passed to AssetUtils.prepareAssets in isAssetReady; applyConfig replaces it only
     * with a positive cover time.
     */
    private long checkTimeoutMs = 100;
    /**
     * Score bounds handed to the RetryPolicy; applyConfig overwrites both whenever it gets a
     * non-null config.
     */
    private double scoreMin = 0.0;
    private double scoreMax = 1.0;

    private Dispatcher timerManager = null;
    private CandidateResolver candidateResolver = null;
    private RetryPolicy profileFilter = null;

    /**
     * Stores the collaborators; handler, clock and timerManager remain null here and come from
     * their setters.
     */
    public DownloadScheduler(boolean debugEnableModel, Context context, AssetQueue dqm, CandidateSource resourceStore,
                             EventDispatcher errorLogger, CandidateResolver candidateResolver, RetryPolicy profileFilter) {
        this.debugEnabled = debugEnableModel;

        this.context = context;
        this.resourceStore = resourceStore;
        this.downloadQueue = dqm;
        this.errorLogger = errorLogger;
        this.candidateResolver = candidateResolver;
        this.profileFilter = profileFilter;
    }

    /**
     * Loops until the candidate queue runs out or entry.hasDepth() turns false; each branch
     * returns the next candidate, so the resolver and the policy drive the loop and receive
     * priorityQueue to poll themselves. The returned CacheState is never null and carries the
     * fetch type, entry, request info, the filled layer map and the adapter on to processResult.
     */
    CacheState drainCandidates(final InternalRequestInfo info, final com.elderix.sdk.model.CacheEntry entry, Set<String> resolvingLayers,
                               HashSet<String> exhausted, PriorityQueue<AdCandidate> priorityQueue, DownloadCallback adapter) {
        CacheState cacheState = null;
        synchronized (this) {
            int count = info.getFetchType();
            // Reverse key order makes processResult visit the highest layer first, so keys 1, 3, 2
            // are walked as 3, 2, 1.
            TreeMap<Integer,PriorityQueue<AdCandidate>> queues = new TreeMap<>(Collections.reverseOrder());

            if (debugEnabled) {
                Logger.logWarning(entry.toString() + " candidate size[" + priorityQueue.size() + "]");
                Logger.logWarning("    [" + entry.getKey() + "] onGoing[" + resourceStore.countPending(entry.getKey()) + "] isRunning[" + timerManager.isRunning(entry.getKey()) + "]");
                Logger.logWarning("    =====================================");
            }

            AdCandidate candidate = priorityQueue.poll();
            // Read once before the loop so every candidate the policy evaluates in this pass is
            // judged against the same time.
            long now = clock.getCurrentTime();
            while(candidate != null && entry.hasDepth()) {
                // Candidates that already carry an AdUnit source go to the resolver; the rest go
                // to the policy together with the score bounds.
                if(candidate.getSource() != null) {
                    candidate = candidateResolver.resolve(entry, candidate, priorityQueue, resolvingLayers, queues, exhausted, adapter);
                }else {
                    candidate = profileFilter.evaluate(info, now, entry, candidate, clock, resourceStore, scoreMin, scoreMax,
                            priorityQueue, adapter);
                }
            }
            cacheState = new CacheState();
            cacheState.setCount(count);
            cacheState.setCache(entry);
            cacheState.setRequestInfo(info);
            cacheState.setQueues(queues);
            cacheState.setAdapter(adapter);
        }
        return cacheState;
    }

    /**
     * Returns null when unitRef or source is null, when the asset type is not one of the three
     * handled, or when the URL, file name or size is missing. The task stores the unit key as its
     * key and the entry key as its token, and its listener forwards each download event to the
     * adapter.
     */
    DownloadTask createDownloadTask(final com.elderix.sdk.model.CacheEntry entry, boolean isReady, DownloadCallback adapter, final AdUnit unitRef, final Asset source) {
        DownloadTask cached = null;
        if(unitRef != null) {
            long contentLength = 0;
            String assetUrl = null;
            String assetPath = null;
            String tag = null;

            if(source != null) {
                switch(source.getType()) {
                    case VIDEO:
                        VideoAsset va = (VideoAsset) source;
                        contentLength = va.getSize();
                        assetUrl = va.getUrl();
                        assetPath = va.getFileName();
                        tag = va.getMd5();
                        break;
                    case IMAGE:
                        ImageAsset ia = (ImageAsset) source;
                        contentLength = ia.getSize();
                        assetUrl = ia.getUrl();
                        assetPath = ia.getFileName();
                        tag = ia.getMd5();
                        break;
                    case REMOTE_FILE:
                        RemoteFileAsset ra = (RemoteFileAsset) source;
                        contentLength = ra.getSize();
                        assetUrl = ra.getUrl();
                        assetPath = ra.getFileName();
                        tag = ra.getMd5();
                        break;
                }
            }

            // A size of zero rejects the asset, so a VideoAsset with size 0 yields no task even
            // with a URL and file name.
            if (assetUrl != null && assetPath != null && contentLength != 0) {
                cached = new DownloadTask();
                cached.setContentLength(contentLength);
                cached.setUrl(assetUrl);
                // Plain string concatenation, so the directory string must end with its own
                // separator: "/cache/" plus "a.mp4" gives "/cache/a.mp4".
                cached.setPath(StorageManager.getInstance(context).getDirectory() + assetPath);
                cached.setKey(unitRef.getKey());
                cached.setTag(tag);
                cached.setTimestamp(System.currentTimeMillis());
                cached.setModel(unitRef);
                cached.setReady(isReady);
                cached.setToken(entry.getKey());
                final DownloadCallback callback = adapter;

                cached.setListener(new AssetQueue.Listener<DownloadTask>() {
                    @Override
                    public void onStart(DownloadTask cachedTask) {
                        if(callback != null) {
                            callback.onDownloadScheduled(cachedTask);
                        }
                    }

                    @Override
                    public void onSuccess(DownloadTask cachedTask, long downloadTime) {
                        try {
                            if (debugEnabled) {
                                Logger.logWarning("    [" + cachedTask.getToken() + "][" + cachedTask.getFormat() + "] complete[%s]",
                                        cachedTask.getFile().getName());
                            }

                            // Checks the whole unit, not only the finished file, so a unit with
                            // several assets is reported only after a completion that finds all of
                            // them cached. Units already in READY status are not reported again.
                            if (isAssetReady(unitRef, checkTimeoutMs) && MediaFiles.isAllCached(context, unitRef.getAssets())) {
                                if (unitRef.getStatus() != AdUnit.AdStatus.READY) {
                                    if (callback != null) {
                                        if (debugEnabled) {
                                            Logger.logWarning("    [" + entry.getKey() + "][" +
                                                (unitRef.getCreativeId() != -1 ? unitRef.getCreativeId() : unitRef.getCampaignId()) +
                                                "] profile ready reused[" + false + "] owner " + unitRef.getOwner() + " " + Arrays.toString(unitRef.getTagGroup().getTags()));
                                        }
                                        // onResult runs on the handler's thread with reused set to
                                        // false, unlike the direct call in enqueueAsset, which
                                        // passes true.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    callback.onResult(unitRef, false, entry.getKey());
                                                } catch (Throwable e) {
                                                    Logger.logException(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch(Throwable e) {
                            Logger.logException(e);
                            ErrorReporter.reportError(errorLogger, e);
                        }finally {
                            if(callback != null) {
                                callback.onDownloadCompleted(cachedTask, downloadTime);
                            }
                        }
                    }

                    @Override
                    public void onFailure(DownloadTask cachedTask, int type, long timestamp) {
                        // The file from this task is removed only when hasMissingCover reports
                        // true; a failed delete is reported, not rethrown, and the callback still
                        // hears of the failure.
                        if(AssetUtils.hasMissingCover(context, unitRef.getAssets())) {
                            File file = cachedTask.getFile();
                            if (file != null) {
                                try {
                                    if (file.exists()) {
                                        if (file.delete() && debugEnabled) {
                                            Logger.logWarning("delete " + cachedTask.getUrl());
                                        }
                                    }
                                } catch(Throwable e) {
                                    ErrorReporter.reportError(errorLogger, e);
                                }
                            }
                        }

                        if(callback != null) {
                            callback.onDownloadFailed(cachedTask, type, timestamp);
                        }
                    }

                    @Override
                    public boolean shouldStart(DownloadTask cachedTask) {
                        // Without a callback the download always proceeds; with one, a false
                        // return vetoes it.
                        if(callback != null && !callback.onDownloadStart(unitRef, cachedTask)) {
                            return false;
                        }
                        return true;
                    }
                });
            }
        }
        return cached;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null config changes nothing; a cover time of zero or below keeps the previous timeout.
     */
    public void applyConfig(ServingConfig config) {
        if(config != null) {
            if(config.getCoverTime() > 0) {
                checkTimeoutMs = config.getCoverTime();
            }
            scoreMin = config.getScoreMin();
            scoreMax = config.getScoreMax();
        }
    }

    /**
     * Weight is scaled by ten and truncated, so a weight of 0.37 gives size 3. One Status object
     * is shared by every task of this unit, so those tasks carry the same ordering data in the
     * queue.
     */
    void enqueueAsset(com.elderix.sdk.model.CacheEntry entry, AdCandidate candidate, AdUnit unit, PriorityQueue<DownloadTask> queue, DownloadCallback callback) {
        int size = (int) (unit.getWeight() * 10);
        AssetQueue.Status status = new AssetQueue.Status(entry.isActive(), entry.getPriority(),
                candidate.getId(), candidate.getPriority(), size, 0);
        int queued = 0;

        if(unit.getAssets() != null) {
            for(final Map.Entry<String, Asset> entryTuple : unit.getAssets().entrySet()) {
                Asset assetRef = entryTuple.getValue();
                if (assetRef.isDownloadable()) {
                    // Assets that are not downloadable, or whose cache state is 4, get no task.
                    if (MediaFiles.getCacheState(context, assetRef) != 4) {
                        DownloadTask dt = createDownloadTask(entry, candidate.isReady(), callback, unit, assetRef);
                        if (dt != null) {
                            dt.setStatus(status);
                            queue.add(dt);
                            queued++;
                        }
                    }
                }
            }
        }
        String token = entry.getKey();
        // With nothing queued, readiness rests on isAssetReady alone. A failure marks the unit
        // unavailable and abandons the candidate. An available unit is reported at once as reused,
        // on the calling thread and still inside processResult's lock.
        if(queued == 0) {
            if(!isAssetReady(unit, checkTimeoutMs)) {
                unit.setAvailable(false);
                if(callback != null) {
                    callback.onCandidateAbandoned(candidate, "is post processing error");
                }
            }

            if(unit.isAvailable() && callback != null) {
                if(debugEnabled) {
                    Logger.logWarning("    [" + token + "][" +
                            (unit.getCreativeId() != -1 ? unit.getCreativeId() : unit.getCampaignId()) +
                            "] profile ready reused[" + true + "] owner " + unit.getOwner() + " " + Arrays.toString(unit.getTagGroup().getTags()));
                }
                callback.onResult(unit, true, token);
            }
        }else {
            if(debugEnabled) {
                Logger.logWarning("    [" + token + "][" +
                        (unit.getCreativeId() != -1 ? unit.getCreativeId() : unit.getCampaignId()) +
                        "] add to download queue");
            }
        }

        // Reported for every candidate, whether it was queued, reused or abandoned.
        if(callback != null) {
            callback.onCandidateConsumed(candidate);
        }
    }

    /**
     * isMandatory holds when the fetch type is 5, and isResolving when it is 0 or 2. All tasks
     * from every layer are collected into one queue ordered by DownloadTask.PriorityComparator and
     * handed over in a single enqueue.
     */
    void processResult(final CacheState cacheState) {
        synchronized (this) {
            int count = cacheState.getCount();
            final com.elderix.sdk.model.CacheEntry entry = cacheState.getCache();
            TreeMap<Integer,PriorityQueue<AdCandidate>> queues = cacheState.getQueues();
            DownloadCallback callback = cacheState.getAdapter();
            final InternalRequestInfo requestInfo = cacheState.getRequestInfo();
            boolean isMandatory = count == 5;
            boolean isResolving = count == 0 || count == 2;

            final String key = entry.getKey();
            PriorityQueue<DownloadTask> downloadTasks = new PriorityQueue<>(10, new DownloadTask.PriorityComparator());

            for(Integer i : queues.keySet()) {
                PriorityQueue<AdCandidate> priorityQueue = queues.get(i);
                // Each layer queue is drained by poll, so the queues in the CacheState are empty
                // after this loop.
                AdCandidate candidate = priorityQueue.poll();
                boolean exactAsset = false;
                while(candidate != null) {
                    final AdUnit unit = candidate.getSource();
                    // Skipped only when not mandatory, resolving or timed, and not pending in the store
                    boolean enqueued = isMandatory ||
                            !((isResolving || timerManager.isRunning(key)) &&
                                    !resourceStore.canPrefetch(key, unit));
                    if(enqueued) {
                        enqueueAsset(entry, candidate, unit, downloadTasks, callback);
                    }else {
                        // Marks that at least one candidate in this layer was held back.
                        exactAsset = true;
                        if (debugEnabled) {
                            Logger.logWarning("    [" + key + "] skip [" +
                                    (unit.getCreativeId() != -1 ? unit.getCreativeId() : unit.getCampaignId()) + "] layer[" +
                                    candidate.getId() + "]");
                        }
                    }
                    candidate = priorityQueue.poll();
                }

                // Checked once per layer, after the whole layer is drained; isRunning is consulted
                // again each time, so a later layer does not start the timer again while the timer
                // reports itself running.
                if (isResolving && !timerManager.isRunning(key) && exactAsset) {
                    if (debugEnabled) {
                        Logger.logWarning("    [" + key + "] layer[" + i + "] should start timer");
                    }
                    timerManager.startTimer(requestInfo);
                }
            }

            // An empty batch is not passed to the download queue.
            if(downloadTasks.size() > 0) {
                downloadQueue.enqueue(downloadTasks);
            }

            // Matches the timer to the store's pending count. If no timer runs, it starts one only
            // while resolving with more than one pending, so with 2 pending it starts and with 1
            // it does nothing. If a timer runs and nothing is pending, it is stopped.
            if(!isMandatory) {
                int alsoResolving = resourceStore.countPending(key);
                if(!timerManager.isRunning(key)) {
                    if(alsoResolving > 1 && isResolving) {
                        if(debugEnabled) {
                            Logger.logWarning("    [" + key + "] more than one resolving unit");
                        }
                        timerManager.startTimer(requestInfo);
                    }
                }else {
                    if(alsoResolving == 0) {
                        // The stop is posted to the handler, so it runs after this lock is
                        // released, and any exception it throws is logged.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Logger.logWarning("    [" + key + "] earlier finish.");
                                    timerManager.stopTimer(requestInfo);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Must be set before processResult, which always queries the timer; drainCandidates uses it
     * only when debugging.
     */
    public void setTimerManager(Dispatcher timerManager) {
        this.timerManager = timerManager;
    }

    /**
     * Must be set before drainCandidates, which reads the time on every call.
     */
    public void setClock(DataSource clock) {
        this.clock = clock;
    }

    /**
     * Returns false for a null unit or one without JSON. When prepareAssets succeeds within the
     * timeout, the unit's JSON is written back to the store under its database id before true is
     * returned, so each successful check also persists the unit.
     */
    boolean isAssetReady(final AdUnit unit, final long checkTimeoutMs) {
        if(unit != null && unit.getJson() != null) {
            if(AssetUtils.prepareAssets(context, unit, checkTimeoutMs)) {
                resourceStore.updateProfile(unit.getDbId(), unit.getJson().toString());
                return true;
            }
        }
        return false;
    }
}
