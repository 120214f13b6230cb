/*
 * Holds the SDK's ad inventory: ad profiles (campaigns) with their stored status rows, and network
 * ad units with per-day request and response counters. Almost all work runs on a private
 * HandlerThread through post, postDelayed and scheduleDelayed, so start() must be called before
 * any of them because it creates the handler. startLoad and resume restore state from the database
 * and the stored ad source, then build and start one ScriptProvider per configured network.
 * Providers report back through handleNetworkEvent, which merges lists, fills or fails the waiters
 * registered by requestAd, and dispatches change events on the event bus. The bus in turn delivers
 * session-end, view-attach and shutdown events to onEvent.
 */
package com.elderix.sdk.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.elderix.json.ScriptEngine;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.cache.FileCache;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.event.AdStatJson;
import com.elderix.sdk.event.EventKey;
import com.elderix.sdk.event.EventReporter;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.GroupLock;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.TextFileAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.scheduler.SafeTask;
import com.elderix.sdk.media.AssetUtils;
import com.elderix.sdk.media.EventChecker;
import com.elderix.sdk.ui.view.card.FormatRegistry;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaFiles;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.VideoCodecs;
import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.ActionFactory;
import app.filetask.AdCacheDatabase;
import app.filetask.AdSourceConfig;
import app.filetask.AdNetwork;
import app.filetask.BaseCustomEvent;
import app.filetask.CandidateSource;
import app.filetask.DataSource;
import app.filetask.HttpTaskRunner;
import app.filetask.ProfileStore;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives bus events through onEvent and implements the CandidateSource queries: resolve keys,
 * pending checks, scores, prefetch locks and unit lists.
 */
public class AdRepository implements EventDispatcher.EventListener, CandidateSource {
    /**
     * Maps a resolve key to the timeout runnable that requestAd posted for it. The timeout does
     * not remove its own entry; entries leave only through cancelPendingTimeout, which
     * onUnitResolved and onUnitFilled call, or through cancelAllTimeouts.
     */
    private final HashMap<String, Runnable> pendingTimeouts = new HashMap<>();
    /**
     * Periodic refresh that asks every provider to request its ad units. It is scheduled after the
     * READY event and whenever pendingResolves empties, and cancelled by requestAd,
     * restoreFromDatabase and reloadUnitHandlers. One instance is reused and posted unwrapped
     * through scheduleDelayed, which is what lets handler.removeCallbacks in cancelScheduled find
     * and drop its queued runs.
     */
    private Runnable scheduledRun = new Runnable() {
        @Override
        public void run() {
            try {
                // unitHandlers stays null until restoreFromDatabase builds it, so a run queued
                // before the first load does nothing.
                if (AdRepository.this.unitHandlers == null) {
                    return;
                }
                // The shared script engine is prepared before any provider runs, the same order
                // the load paths use before starting providers.
                ScriptEngine.prepare();
                for (int i = 0; i < AdRepository.this.unitHandlers.size(); i++) {
                    AdRepository.this.unitHandlers.valueAt(i).requestAdUnits();
                }
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    };
    /**
     * getEventTypes reports exactly these three types, and onEvent handles each of them.
     */
    private final EventDispatcher.EventType[] subscribedEvents = {EventDispatcher.EventType.SESSION_END, EventDispatcher.EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE, EventDispatcher.EventType.SDK_SHUT_DOWN};
    public CacheStore sdkSession = null;
    public EventDispatcher eventBus = null;
    public EventScheduler adCache = null;
    private Handler handler = null;
    private HandlerThread repositoryThread = null;
    private boolean shutDown = false;
    public boolean loaded = false;
    public boolean updating = false;
    private boolean adSourceChanged = false;
    private FileCache storage = null;
    private LoadCallback callback = null;
    /**
     * Maximum age of a stored ad list before isAdListStale reports it stale. The periodic refresh
     * delay comes from getUpdateInterval instead. Overwritten from the serving config in the
     * constructor and by updateConfig.
     */
    private long updateIntervalMs = 600000;
    /**
     * Maximum age of the stored ad source before shouldReloadAdSource asks for a reload. Same
     * overwrite rules as updateIntervalMs.
     */
    private long reloadIntervalMs = 60000;
    /**
     * updateConfig marks the ad source dirty whenever this token changes, including a change from
     * or to null. shouldReloadAdSource returns false while it is null.
     */
    private String configToken = null;
    /**
     * Stands in as dbId for non-persistent profiles and is incremented for each one, so such
     * profiles get 99999, 100000 and so on.
     */
    private int nextFallbackId = 99999;
    /**
     * Keys of campaigns whose view is currently attached to a window, kept up to date by onEvent.
     * cleanupExpiredAds never discards the files of these campaigns.
     */
    public Set<String> shownCampaigns;
    /**
     * Profiles currently known. setAdList and setAdListForUnit replace the reference, while
     * updateAdList and addLocalAd add to the existing list in place.
     */
    public List<AdUnit> adList;
    /**
     * Network ad units; updateAdUnits replaces the whole list with a freshly built one.
     */
    public List<app.filetask.AdUnit> adUnits;
    /**
     * ScriptProvider per network id. Each provider's id matches the providerId it reports with to
     * handleNetworkEvent and the id that requestAd looks up.
     */
    public SparseArray<ScriptProvider> unitHandlers;
    public EventReporter requestListener = null;
    /**
     * Status rows keyed by profile key. A row whose valid flag is false stays in memory only,
     * because persistAdStatus skips it.
     */
    public Map<String, AdCacheDatabase.CampaignRow> adStatuses;
    public AdSourceConfig adSource = null;
    public HttpTaskRunner adDelegate = null;
    /**
     * Waiters registered by requestAd, guarded by their own monitor and keyed by buildResolveKey.
     */
    public final HashMap<String, PendingResolve> pendingResolves = new HashMap<>();
    public DataSource dataSource = null;
    /**
     * One entry per unit id and day bucket. Loaded from the database during restore, grown by
     * recordAdRequest, and summed onto units by updateAdUnits.
     */
    public List<AdCacheDatabase.UnitStat> dailyCounters;
    private EventChecker frequencyTracker = null;
    public AdCacheDatabase adDatabase = null;
    public ProfileStore profileStore = null;
    /**
     * Resolve key to the time of its last requestAd call. wasRequestedWithin reads this map and
     * drops entries that have expired.
     */
    private HashMap<String, Long> lastRequestTimes = null;
    /**
     * Unit ids whose request hit the 60 second timeout. Entries are only added in this class and
     * never removed; isUnitTimedOut reads the set.
     */
    private HashSet<Integer> resolvedUnits = new HashSet<>();

    /**
     * Passed to startLoad or resume. notifyLoadResult calls it at most once and then clears it.
     */
    public interface LoadCallback {
        void onLoaded(boolean success);
    }

    /**
     * Waiter for one requestAd call. It gets onAd when a profile is published for its key, and
     * onNoAd on a no-ad answer, a timeout, a failed profile or a provider reload. canPrefetch
     * reads getAdUnit to score the pending unit.
     */
    public interface PendingResolve {
        void onNoAd();

        void onAd(AdUnit profile);

        app.filetask.AdUnit getAdUnit();
    }

    /**
     * Flat copy of a few profile fields, built by getProfileSummaries for a single provider.
     */
    public static class ProfileSummary {
        public int providerId;
        public String campaignId;
        public String name;
        public int dbId;
        public int status;
    }

    /**
     * Builds the database helpers and an unstarted thread, so the handler stays null until
     * start(). The intervals and token fall back to their defaults when the serving config is
     * absent. The instance registers itself with the bus last, so onEvent can already be called
     * before start().
     */
    public AdRepository(CacheStore sdkSession, EventDispatcher eventDispatcher, FileCache storage) {
        this.sdkSession = sdkSession;
        this.eventBus = eventDispatcher;
        this.storage = storage;
        this.adDatabase = new AdCacheDatabase(this.sdkSession.getContext());
        this.profileStore = new ProfileStore(this.sdkSession.getContext());
        this.lastRequestTimes = new HashMap<>();
        // The thread is only created here; start() runs it and binds the handler to its looper.
        this.repositoryThread = new HandlerThread("RepositoryThread", 10);
        this.adList = new LinkedList<>();
        this.adUnits = new LinkedList<>();
        this.dailyCounters = new LinkedList<>();
        this.shownCampaigns = new HashSet<>();
        this.adStatuses = new HashMap<>();
        this.updateIntervalMs = this.sdkSession.getServingConfig() != null ? this.sdkSession.getServingConfig().getAdListUpdateInterval() : 600000;
        this.reloadIntervalMs = this.sdkSession.getServingConfig() != null ? this.sdkSession.getServingConfig().getAdSourceReloadInterval() : 60000;
        this.configToken = this.sdkSession.getServingConfig() != null ? this.sdkSession.getServingConfig().getAdSourceToken() : null;
        this.frequencyTracker = new EventChecker(this.adDatabase);
        this.eventBus.addListener(this);
    }

    // Keys of pending resolves are "<group> <unitId>", or just the unit id when there is no group.
    @Override
    public String buildResolveKey(String alias, int unitId) {
        // Example: alias "main" and unit 12 give "main 12"; an empty or null alias gives "12".
        // getGroupFromKey and getUnitFromKey split on the single space, so they rely on the alias
        // containing no space.
        if (StringUtils.isEmpty(alias)) {
            return unitId + "";
        }
        return alias + " " + unitId;
    }

    @Override
    public boolean isUnitTimedOut(int unitId) {
        boolean contains;
        synchronized (this.resolvedUnits) {
            contains = this.resolvedUnits.contains(unitId);
        }
        return contains;
    }

    @Override
    public void requestAd(final app.filetask.AdUnit unit, PendingResolve bridge, final JSONObject event, final InternalRequestInfo requestInfo) {
        // The placement group name goes into resolve-complete events, while the group name (alias)
        // forms the resolve key.
        final String groupName = requestInfo.getPlacementGroupName();
        final String alias = requestInfo.getGroupName();
        // The periodic refresh is suspended while a request is in flight; onUnitResolved and
        // onUnitFilled reschedule it once no resolves are pending.
        cancelScheduled(this.scheduledRun);
        final ScriptProvider provider = this.unitHandlers.get(unit.getProviderId());
        // When no provider is registered for the unit's provider id, the bridge is never stored
        // and gets no callback.
        if (provider != null) {
            final String resolveKey = buildResolveKey(alias, unit.getUnitId());
            // The waiter is registered before anything is posted, so isPending and countPending
            // see it at once, even from other threads.
            synchronized (this.pendingResolves) {
                this.pendingResolves.put(resolveKey, bridge);
            }
            // The request time is stored both on the unit and under the resolve key, where
            // wasRequestedWithin checks it.
            unit.setLastRequestTime(System.currentTimeMillis());
            synchronized (this.lastRequestTimes) {
                this.lastRequestTimes.put(resolveKey, System.currentTimeMillis());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any earlier timeout for the same key is cancelled first, so a repeated
                        // request restarts the 60 second window instead of stacking timeouts.
                        AdRepository.this.cancelPendingTimeout(resolveKey);
                        // After 60000 ms, if the key is still pending, the unit id is recorded in
                        // resolvedUnits and the request is resolved as no ad through
                        // onUnitResolved.
                        Runnable timeout = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (AdRepository.this.pendingResolves) {
                                        // A key that is no longer pending has already been filled
                                        // or resolved, so the timeout does nothing.
                                        if (!AdRepository.this.pendingResolves.containsKey(resolveKey)) {
                                            return;
                                        }
                                    }
                                    synchronized (AdRepository.this.resolvedUnits) {
                                        if (AppConfig.developMode) {
                                            Logger.logWarning("    [" + alias + "][" + unit.getUnitId() + "] is not valid for resolving");
                                        }
                                        AdRepository.this.resolvedUnits.add(unit.getUnitId());
                                    }
                                    AdRepository.this.onUnitResolved(groupName, unit.getUnitId(), resolveKey, requestInfo);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        };
                        AdRepository.this.pendingTimeouts.put(resolveKey, timeout);
                        // The timeout is posted on the repository handler before resolveUnit is
                        // called, so it counts from just before the provider starts work.
                        AdRepository.this.handler.postDelayed(timeout, 60000);
                        // The provider answers later through handleNetworkEvent with
                        // NEW_AD_PROFILE or NO_AD_PROFILE, which removes the waiter and this
                        // timeout.
                        provider.resolveUnit(unit, event);
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }
            });
        }
    }

    @Override
    public List<AdUnit> getProfiles() {
        List<AdUnit> list;
        synchronized (this) {
            list = this.adList;
        }
        return list;
    }

    @Override
    public List<EventDispatcher.EventType> getEventTypes() {
        return Arrays.asList(this.subscribedEvents);
    }

    @Override
    public void updateProfile(int providerId, String placementGroup) {
        this.adDatabase.updateResponse(providerId, placementGroup);
    }

    @Override
    public long getOwnerExpiry(String key) {
        // An expiry of 0 from the data source means none is set, so the lock falls back to elapsed
        // time plus 600000 ms. Example: elapsed 5000 gives 605000.
        long expiry = this.dataSource.getLockExpiry(key);
        return expiry == 0 ? this.dataSource.getElapsedTime() + 600000 : expiry;
    }

    /**
     * Dispatches one provider message by its "type" field. In preview mode every message is
     * ignored. A missing required key throws inside the branch and is reported, so the message has
     * no effect beyond what its branch had already done.
     */
    public void handleNetworkEvent(int providerId, JSONObject data, HashMap<String, ScriptProvider.CachedObject> triggers) {
        try {
            if (this.sdkSession.isPreviewMode()) {
                return;
            }
            String eventName = data.getString("type");
            if (eventName.equals("UPDATE_AD_LIST")) {
                updateAdList(providerId, data.getJSONObject("adlist"));
            } else if (eventName.equals("UPDATE_AD_UNIT")) {
                updateAdUnits(providerId, data.getJSONArray("units"));
            } else if (eventName.equals("NEW_AD_PROFILE")) {
                handleNewAdProfile(providerId, data.getInt("unit_id"), data.optString("placement_group"), data.optString("placement"), data.getJSONObject("profile"), data.optJSONObject("ext"), triggers);
            } else if (eventName.equals("NO_AD_PROFILE")) {
                handleNoAdProfile(providerId, data.getInt("unit_id"), data.optString("placement_group"), data.optJSONObject("ext"));
            } else if (eventName.equals("ADREQ")) {
                recordAdRequest(providerId, data.getJSONObject("props"));
            } else if (eventName.equals("SLEEP")) {
                putUnitToSleep(providerId, data.getInt("unit_id"), data.getLong("get_up_time"));
            } else if (eventName.equals("READY")) {
                // READY is accepted only when every provider reports isReady, and each READY
                // message rechecks all of them. Example: with three providers, the first two READY
                // messages change nothing and the third completes the load.
                boolean ready = true;
                for (int i = 0; i < this.unitHandlers.size(); i++) {
                    ready &= this.unitHandlers.valueAt(i).isReady();
                }
                if (ready) {
                    // The load callback fires once. The script engine snapshot is then written
                    // under network 0 with ".script", the path resume() loads on a later start,
                    // and the periodic refresh is scheduled.
                    notifyLoadResult(true);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            String scriptPath = AdRepository.this.getStorage().getNetworkPath(0, ".script");
                            AdRepository.this.getStorage().writeAndStamp(scriptPath, ScriptEngine.snapshot().toString());
                        }
                    });
                    scheduleDelayed(this.scheduledRun, getUpdateInterval());
                }
            } else if (eventName.equals("TRIGGER_EVENT")) {
                // Builds a TRIGGER_EVENT bundle: the parsed action goes under "response", and an
                // optional macro mapping is wrapped as "ce_macro_mapping" inside the JSON string
                // put under "tracking_source".
                Bundle trigger = new Bundle();
                JSONObject sourceInfo = new JSONObject();
                trigger.putParcelable("response", ActionFactory.fromJson(AppConfig.developMode, data.getJSONObject("trigger")));
                JSONObject triggerMacros = data.optJSONObject("macro_mapping");
                if (triggerMacros != null) {
                    sourceInfo.put("ce_macro_mapping", triggerMacros);
                }
                trigger.putInt("type", EventDispatcher.EventType.TRIGGER_EVENT.ordinal());
                trigger.putString("tracking_source", sourceInfo.toString());
                this.eventBus.dispatchEvent(trigger);
            } else {
                Logger.logWarning("Receive unknown event(%s) from network(%d) : %s", eventName, Integer.valueOf(providerId), data.toString());
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Merges one provider's ad list into adList. Undeliverable items are dropped; each remaining
     * item is either added as new or replaces the entry with the same provider and campaign id,
     * keeping that entry's counters; entries of this provider that vanished from the list are
     * marked deleted. The raw JSON is stored last and the list is republished.
     */
    private void updateAdList(int providerId, JSONObject data) {
        try {
            AdList adListResp = AdList.fromJson(data);
            List<AdUnit> cloneList = new LinkedList<>();
            for (AdUnit campaign : adListResp.getItems()) {
                if (isDeliverable(campaign)) {
                    cloneList.add(campaign);
                }
            }
            Iterator<AdUnit> it = cloneList.iterator();
            while (it.hasNext()) {
                AdUnit campaign = it.next();
                AdUnit dupCampaign = null;
                Iterator<AdUnit> originIt = this.adList.iterator();
                while (true) {
                    if (originIt.hasNext()) {
                        AdUnit originCampaign = originIt.next();
                        // A match needs both the same provider and the same campaign id, so equal
                        // campaign ids from different providers stay separate entries.
                        if (originCampaign.getProviderId() == providerId && campaign.getCampaignId() == originCampaign.getCampaignId()) {
                            dupCampaign = originCampaign;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (dupCampaign == null) {
                    // registerAdStatus does nothing when a row already exists for the key, so a
                    // campaign that returns keeps its stored counters.
                    registerAdStatus(campaign.getKey(), AdUnit.AdStatus.NEED_CREATIVE.ordinal(), campaign.getImpressionLimit(), campaign.isPersistent());
                    campaign.setStatus(AdUnit.AdStatus.NEED_CREATIVE);
                    this.adList.add(campaign);
                    this.adCache.removeCampaign(campaign);
                } else {
                    // When every asset is already cached, prepareAssets decides between READY and
                    // NEED_CREATIVE. When not all are cached and the old entry had moved past
                    // NEED_CREATIVE, its cached files are dropped and the status reverts.
                    if (MediaFiles.isAllCached(this.adCache.getContext(), campaign.getAssets())) {
                        if (!AssetUtils.prepareAssets(this.adCache.getContext(), campaign, this.sdkSession.getServingConfig().getCoverTime())) {
                            this.adCache.removeCampaign(dupCampaign);
                            updateAdStatusState(campaign.getKey(), AdUnit.AdStatus.NEED_CREATIVE.ordinal());
                            Logger.logWarning("Post processing error");
                        } else {
                            updateAdStatusState(campaign.getKey(), AdUnit.AdStatus.READY.ordinal());
                        }
                    } else if (dupCampaign.getStatus() != AdUnit.AdStatus.NEED_CREATIVE) {
                        this.adCache.removeCampaign(dupCampaign);
                        updateAdStatusState(campaign.getKey(), AdUnit.AdStatus.NEED_CREATIVE.ordinal());
                    }
                    // Remaining impressions carry over from the replaced instance; the status row,
                    // when present, then overrides status, last view time and counters.
                    campaign.setRemainingImpressions(dupCampaign.getRemainingImpressions());
                    AdCacheDatabase.CampaignRow row = this.adStatuses.get(campaign.getKey());
                    if (row != null) {
                        campaign.setStatus(AdUnit.AdStatus.values()[row.status]);
                        campaign.setLastImpressionTime(row.lastView);
                        campaign.setImpressions(row.totalImpression);
                        campaign.setInitialImpressions(row.totalImpression);
                        campaign.setClicks(row.totalClick);
                        // The row's allowance is overwritten only when the new limit is not -1 and
                        // differs from the old one. Example: old limit 10, new limit 20 sets
                        // allowedImpression to 20, ignoring impressions already served.
                        if (!(campaign.getImpressionLimit() == -1 || campaign.getImpressionLimit() == dupCampaign.getImpressionLimit())) {
                            row.allowedImpression = campaign.getImpressionLimit();
                            updateAdStatusState(campaign.getKey(), campaign.getStatus().ordinal());
                        }
                    }
                    // The old instance is removed and the new one appended, so a replaced campaign
                    // moves to the end of the list.
                    this.adList.remove(dupCampaign);
                    this.adList.add(campaign);
                }
                // Every campaign kept from the list registers its frequency rules with the
                // tracker.
                for (String tag : campaign.getFrequencyRules().getKeys()) {
                    this.frequencyTracker.addRule(tag, campaign.getFrequencyRules().getRule(tag));
                }
            }
            Iterator<AdUnit> listIt = this.adList.iterator();
            while (listIt.hasNext()) {
                AdUnit currCampaign = listIt.next();
                // Only this provider's entries with dbId of -1 or less are checked for removal;
                // entries with a higher dbId are left alone here.
                if (currCampaign.getProviderId() == providerId && currCampaign.getDbId() <= -1) {
                    boolean isContains = false;
                    Iterator<AdUnit> cloneIt = cloneList.iterator();
                    while (true) {
                        if (cloneIt.hasNext()) {
                            AdUnit clone = cloneIt.next();
                            if (currCampaign.getProviderId() == providerId && currCampaign.getCampaignId() == clone.getCampaignId()) {
                                isContains = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // An entry already marked deleted is skipped, so its row is not written again
                    // and the cache is not asked to remove it twice.
                    if (!isContains && currCampaign.getStatus() != AdUnit.AdStatus.MARK_DELETED) {
                        updateAdStatusState(currCampaign.getKey(), AdUnit.AdStatus.MARK_DELETED.ordinal());
                        currCampaign.setStatus(AdUnit.AdStatus.MARK_DELETED);
                        this.adCache.removeCampaign(currCampaign);
                    }
                }
            }
            // The raw list is saved per provider, and the save also stamps the file.
            // loadAdListSource rebuilds from this copy on the next start, and isAdListStale checks
            // its age.
            this.storage.writeAndStamp(this.storage.getNetworkPath(providerId, ".ad_list"), data.toString());
            // The list passed in is the same instance; setAdList reapplies durations and
            // dispatches DATA_ADLIST_CHANGED.
            setAdList(this.adList);
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Rebuilds the unit list from scratch. Units of other providers are cloned with request and
     * response counts and wake-up time reset to zero, and this provider's units are parsed from
     * the JSON. The stored daily counters are then summed back onto every unit, so counts come
     * only from dailyCounters. Finally DATA_AD_SOURCE_CONFIG_CHANGED is dispatched.
     */
    private void updateAdUnits(int providerId, JSONArray data) {
        List<app.filetask.AdUnit> newUnits = new LinkedList<>();
        for (app.filetask.AdUnit unit : this.adUnits) {
            if (unit.getProviderId() != providerId) {
                try {
                    // A unit whose clone fails is logged and left out of the new list.
                    app.filetask.AdUnit newUnit = (app.filetask.AdUnit) unit.clone();
                    newUnit.setRequestCount(0);
                    newUnit.setResponseCount(0);
                    newUnit.setWakeUpTime(0L);
                    newUnits.add(newUnit);
                } catch (CloneNotSupportedException e) {
                    Logger.logException(e);
                }
            }
        }
        // Walks the array backwards, so this provider's units land after the cloned ones in
        // reverse JSON order. A malformed entry is reported and skipped without stopping the rest.
        for (int i = data.length() - 1; i >= 0; i--) {
            JSONObject unitData = data.optJSONObject(i);
            if (unitData != null) {
                try {
                    app.filetask.AdUnit parsedUnit = new app.filetask.AdUnit();
                    parsedUnit.setUnitId(unitData.getInt("unit_id"));
                    parsedUnit.setProviderId(unitData.getInt("provider_id"));
                    JSONArray groups = unitData.getJSONArray("placement_groups");
                    String[] groupAliases = new String[groups.length()];
                    for (int j = groups.length() - 1; j >= 0; j--) {
                        groupAliases[j] = groups.getString(j);
                    }
                    parsedUnit.setPlacementGroups(groupAliases);
                    parsedUnit.setWeight(unitData.getDouble("weight"));
                    parsedUnit.setType(unitData.getString("type"));
                    parsedUnit.setPkey(unitData.getString("pkey"));
                    parsedUnit.setProps(unitData.getJSONObject("props"));
                    // Optional fields default to: get_up_time 0, has_video true, is_dynamic_price
                    // false, guard_time 0, global_fill_rate 1.0 and layer 2.
                    parsedUnit.setWakeUpTime(unitData.optLong("get_up_time", 0L));
                    parsedUnit.setHasVideo(unitData.optBoolean("has_video", true));
                    parsedUnit.setDynamicPrice(unitData.optBoolean("is_dynamic_price", false));
                    parsedUnit.setRequestCount(0);
                    parsedUnit.setResponseCount(0);
                    parsedUnit.setGuardTime(unitData.optLong("guard_time", 0L));
                    parsedUnit.setGlobalFillRate(unitData.optDouble("global_fill_rate", 1.0d));
                    parsedUnit.setEventRule(AdUnit.EventRule.parse(unitData.optJSONObject("event_rule")));
                    parsedUnit.setAudienceTargeting(AdUnit.TagGroup.parse(unitData.optJSONObject("audience_targeting")));
                    parsedUnit.setLayer(unitData.optInt("layer", 2));
                    parsedUnit.setImpressionSetting(AdUnit.ImpressionSetting.parse(unitData.optJSONObject("impression_setting")));
                    // The last request time is copied from the first old unit with the same unit
                    // id, whatever its provider.
                    Iterator<app.filetask.AdUnit> it = this.adUnits.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        app.filetask.AdUnit oldUnit = it.next();
                        if (oldUnit.getUnitId() == parsedUnit.getUnitId()) {
                            parsedUnit.setLastRequestTime(oldUnit.getLastRequestTime());
                            break;
                        }
                    }
                    // isUnitEligible drops video units on devices without hardware video
                    // acceleration, and drops every unit when neither video format is supported.
                    if (isUnitEligible(parsedUnit)) {
                        newUnits.add(parsedUnit);
                    }
                } catch (Throwable e) {
                    ErrorReporter.reportError(this.eventBus, e);
                }
            }
        }
        // Each stat adds to the first unit with its id, so a unit with records on several days
        // gets their sum. Example: unit 7 with (10 requests, 4 responses) and (6, 3) ends with 16
        // and 7.
        for (AdCacheDatabase.UnitStat stat : this.dailyCounters) {
            Iterator<app.filetask.AdUnit> unitIt = newUnits.iterator();
            while (true) {
                if (unitIt.hasNext()) {
                    app.filetask.AdUnit campaign = unitIt.next();
                    if (campaign.getUnitId() == stat.id) {
                        campaign.setRequestCount(campaign.getRequestCount() + stat.request);
                        campaign.setResponseCount(stat.response + campaign.getResponseCount());
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // The new list is assigned under the instance lock, so getAdUnits returns either the whole
        // old list or the whole new one.
        synchronized (this) {
            this.adUnits = newUnits;
            if (this.eventBus != null) {
                Bundle event = new Bundle();
                event.putInt("type", EventDispatcher.EventType.DATA_AD_SOURCE_CONFIG_CHANGED.ordinal());
                this.eventBus.dispatchEvent(event);
            }
        }
    }

    /**
     * Without request info in ext, every pending timeout is cancelled, not only this unit's, and
     * the placement group stands in as the alias for the resolve key.
     */
    private void handleNoAdProfile(int network, int unitId, String placementGroup, JSONObject eventData) {
        String groupAlias;
        Logger.logWarning("onNoAdProfile for provider (%d) : \n%d, %s", Integer.valueOf(network), Integer.valueOf(unitId), placementGroup);
        try {
            // When request info is present, its unit id is set to the reported one and its group
            // name forms the key, matching the key requestAd built.
            InternalRequestInfo info = parseRequestInfo(eventData);
            if (info != null) {
                info.setUnitId(unitId);
                groupAlias = info.getGroupName();
            } else {
                cancelAllTimeouts();
                groupAlias = placementGroup;
            }
            onUnitResolved(placementGroup, unitId, buildResolveKey(groupAlias, unitId), info);
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Parses the profile, attaches its custom event, assigns a dbId and, for a named group, a
     * prefetch owner. If the profile is deliverable, a copy of adList with it appended is
     * published and the waiter gets onAd; otherwise the unit resolves as no ad. Failures while
     * preparing still resolve the unit, so its waiter is not left pending.
     */
    private void handleNewAdProfile(int network, int unitId, String placementGroup, String placement, JSONObject profileData, JSONObject eventData, HashMap<String, ScriptProvider.CachedObject> triggers) {
        String unitKey = null;
        LinkedList<AdUnit> newList = null;
        AdUnit profile = null;
        InternalRequestInfo info = null;
        try {
            info = parseRequestInfo(eventData);
            String groupAlias;
            if (info != null) {
                info.setUnitId(unitId);
                groupAlias = info.getGroupName();
            } else {
                cancelAllTimeouts();
                groupAlias = placementGroup;
            }
            unitKey = buildResolveKey(groupAlias, unitId);
            profile = AdUnit.fromJson(profileData);
            if (profile != null) {
                boolean customEventReady = true;
                String customEventKey = profile.getCustomEventKey();
                if (customEventKey != null) {
                    // A profile that names a custom event is only kept once that event is loaded.
                    Object customEvent = null;
                    // The triggers map holds objects the provider has loaded; a used custom event
                    // is removed from it so it is handed to one profile only.
                    if (triggers != null && triggers.containsKey(customEventKey)) {
                        customEvent = triggers.get(customEventKey).getValue();
                    }
                    if (customEvent instanceof BaseCustomEvent) {
                        profile.setCustomEvent((BaseCustomEvent) customEvent);
                        triggers.remove(customEventKey);
                    } else {
                        customEventReady = false;
                    }
                }
                // isStatusUnlocked returns false for every key, so only customEventReady decides
                // whether the profile is kept.
                if (customEventReady && !isStatusUnlocked(profile.getLockKey())) {
                    // Persistent profiles are stored in the database and take the returned row id;
                    // others take nextFallbackId and advance it.
                    profile.setDbId(profile.isPersistent() ? this.adDatabase.insertResponse(profileData.toString()) : this.nextFallbackId++);
                    if (!StringUtils.isEmpty(groupAlias)) {
                        GroupLock owner = new GroupLock();
                        owner.setGroup(groupAlias);
                        // The owner lock expiry comes from getOwnerExpiry, falling back to ten
                        // minutes past elapsed time when the data source holds no lock.
                        owner.setLock(getOwnerExpiry(groupAlias));
                        profile.setOwner(owner);
                        if (AppConfig.developMode) {
                            Logger.logWarning("    [" + groupAlias + "][" + profile.getAdId() + "] Prefetch add owner " + owner.toString());
                        }
                    }
                    // An undeliverable profile leaves newList null, so the unit resolves as no ad
                    // below.
                    if (isDeliverable(profile)) {
                        applyVideoDuration(profile, this.sdkSession.getServingConfig().getDefaultDuration());
                        // A new list is built instead of adding in place, so holders of the
                        // previous reference do not see the change; setAdListForUnit swaps the
                        // field.
                        newList = new LinkedList<>();
                        newList.addAll(this.adList);
                        newList.add(profile);
                        registerAdStatus(profile.getKey(), profile.getStatus().ordinal(), profile.getImpressionLimit(), profile.isPersistent());
                        // Here only persistent profiles register frequency rules, whereas
                        // updateAdList registers them for every list entry.
                        if (profile.isPersistent()) {
                            Iterator<String> it = profile.getFrequencyRules().getKeys().iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                this.frequencyTracker.addRule(key, profile.getFrequencyRules().getRule(key));
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // The finally block resolves the unit even if reporting the error throws, and the
            // method then returns without reaching the publish step.
            try {
                ErrorReporter.reportError(this.eventBus, e);
            } finally {
                try {
                    onUnitResolved(placementGroup, unitId, unitKey, info);
                } catch (Throwable resolveError) {
                    ErrorReporter.reportError(this.eventBus, resolveError);
                }
            }
            return;
        }
        try {
            // The list and its events are published before the waiter gets onAd, so the profile is
            // already in adList when the callback runs.
            if (newList != null) {
                setAdListForUnit(newList, placementGroup, unitId, info);
                onUnitFilled(unitKey, profile);
            } else {
                onUnitResolved(placementGroup, unitId, unitKey, info);
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Returns null when ext is absent, has no "request_info" key, or fails to parse; the parse
     * failure is only logged.
     */
    private InternalRequestInfo parseRequestInfo(JSONObject json) {
        if (json != null && json.has("request_info")) {
            try {
                return InternalRequestInfo.parse(json.getJSONObject("request_info"));
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Forwards the stats with the provider id as an AD_NETWORK_REQUEST event, then counts the
     * request in its day bucket. A result of 1 also counts as a response.
     */
    private void recordAdRequest(int providerId, JSONObject statData) {
        try {
            AdStatJson.put(statData, EventKey.PROVIDER_ID, providerId);
            if (this.eventBus != null) {
                Bundle eventData = new Bundle();
                eventData.putString("props", statData.toString());
                eventData.putInt("type", EventDispatcher.EventType.AD_NETWORK_REQUEST.ordinal());
                this.eventBus.dispatchEvent(eventData);
            }
            long now = System.currentTimeMillis();
            // Rounds down to a multiple of 86400000 ms, which is midnight UTC. Example: now =
            // 90,000,000 gives day 86,400,000.
            long day = now - (now % 86400000L);
            int unitId = statData.getInt("unit_id");
            int result = statData.getInt("result");
            AdCacheDatabase.UnitStat stat = null;
            Iterator<AdCacheDatabase.UnitStat> it = this.dailyCounters.iterator();
            while (true) {
                if (it.hasNext()) {
                    AdCacheDatabase.UnitStat dayStat = it.next();
                    if (dayStat.id == unitId && dayStat.date == day) {
                        stat = dayStat;
                        break;
                    }
                } else {
                    break;
                }
            }
            // A unit's first request of the day opens a new bucket starting at zero.
            if (stat == null) {
                stat = new AdCacheDatabase.UnitStat();
                stat.id = unitId;
                stat.date = day;
                stat.request = 0;
                stat.response = 0;
                this.dailyCounters.add(stat);
            }
            stat.request++;
            if (result == 1) {
                stat.response++;
            }
            // The database receives the running totals for this unit and day, not increments.
            this.adDatabase.insertUnitStat(stat.id, stat.date, stat.request, stat.response);
            // Only the first unit with this id is incremented, and the method returns right after
            // it.
            for (app.filetask.AdUnit unit : this.adUnits) {
                if (unit.getUnitId() == stat.id) {
                    unit.setRequestCount(unit.getRequestCount() + 1);
                    if (result == 1) {
                        unit.setResponseCount(unit.getResponseCount() + 1);
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Called for no-ad answers, timeouts and failed profiles. It cancels the timeout, tells the
     * waiter there is no ad, and dispatches DATA_UNIT_RESOLVE_COMPLETE only when a placement group
     * name is known. When nothing is left pending, the periodic refresh is scheduled.
     */
    private void onUnitResolved(String groupName, int unitId, String unitKey, InternalRequestInfo requestInfo) {
        cancelPendingTimeout(unitKey);
        // removePendingResolve also accepts a bare unit id, so a key built without an alias still
        // finds "group unitId" entries.
        PendingResolve pending = removePendingResolve(unitKey);
        if (pending != null) {
            pending.onNoAd();
        }
        if (!(this.eventBus == null || StringUtils.isEmpty(groupName))) {
            Bundle result = new Bundle();
            result.putInt("type", EventDispatcher.EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
            putRequestInfo(result, groupName, unitId, requestInfo);
            this.eventBus.dispatchEvent(result);
        }
        if (this.pendingResolves.isEmpty()) {
            scheduleDelayed(this.scheduledRun, getUpdateInterval());
        }
    }

    /**
     * Success counterpart of onUnitResolved: the waiter gets the profile, and resolve-complete
     * events are left to setAdListForUnit.
     */
    private void onUnitFilled(String unitKey, AdUnit profile) {
        cancelPendingTimeout(unitKey);
        PendingResolve pending = removePendingResolve(unitKey);
        if (pending != null) {
            pending.onAd(profile);
        }
        if (this.pendingResolves.isEmpty()) {
            scheduleDelayed(this.scheduledRun, getUpdateInterval());
        }
    }

    /**
     * No row means nothing is recorded; a row is written to the database only when persistAdStatus
     * finds it valid.
     */
    private void updateAdStatusState(String id, int status) {
        AdCacheDatabase.CampaignRow row = this.adStatuses.get(id);
        if (row != null) {
            row.status = status;
            persistAdStatus(id, row);
        }
    }

    /**
     * Also stores the reuse flag as 1 or 0 and the total file size; cleanup later sends a removal
     * report only for rows with a size above zero.
     */
    private void updateAdStatus(String id, int status, boolean reuse, long fileSize) {
        AdCacheDatabase.CampaignRow row = this.adStatuses.get(id);
        if (row != null) {
            row.status = status;
            row.reused = reuse ? 1 : 0;
            row.totalFileSize = fileSize;
            persistAdStatus(id, row);
        }
    }

    /**
     * Rows with valid false live only in adStatuses and are lost when the process ends.
     */
    private void persistAdStatus(String id, AdCacheDatabase.CampaignRow row) {
        if (row.valid) {
            this.adDatabase.insertCampaign(id, row.status, row.reused, row.totalFileSize, row.lastView, row.totalImpression, row.totalClick, row.allowedImpression);
        }
    }

    /**
     * Creates a row only when none exists for the id, so existing counters survive. The third
     * argument is stored as allowedImpression; the counters start at zero, and valid takes the
     * persistent flag.
     */
    private void registerAdStatus(String id, int status, int totalImpression, boolean persistent) {
        if (this.adStatuses.get(id) == null) {
            AdCacheDatabase.CampaignRow row = new AdCacheDatabase.CampaignRow();
            row.campaignId = id;
            row.lastView = 0;
            row.reused = 0;
            row.totalFileSize = 0;
            row.status = status;
            row.totalImpression = 0;
            row.totalClick = 0;
            row.allowedImpression = totalImpression;
            row.valid = persistent;
            this.adStatuses.put(id, row);
            persistAdStatus(id, row);
        }
    }

    /**
     * Deletes a file only if its name splits into exactly two parts on "_", it is not in
     * activeFileNames, and its modification time is more than maxAgeMs away from now in either
     * direction. Example: "a_b" qualifies, while "a_b_c" and "ab" are never touched. An error on
     * one file is reported and the loop moves to the next.
     */
    private void deleteStaleFiles(String dirPath, Map<String, Boolean> activeFileNames, long now, long maxAgeMs) {
        try {
            File dir = new File(dirPath);
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    String name = file.getName();
                    int parts = name.split("_").length;
                    try {
                        if (parts == 2 && !activeFileNames.containsKey(name) && Math.abs(now - file.lastModified()) > maxAgeMs) {
                            file.delete();
                            if (AppConfig.developMode) {
                                Logger.logWarning("delete " + file.getName());
                            }
                        }
                    } catch (Throwable e) {
                        ErrorReporter.reportError(this.eventBus, e);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * The periodic refresh delay comes from the serving config, separate from updateIntervalMs.
     */
    private long getUpdateInterval() {
        return getSdkSettings().getUpdateDelay();
    }

    /**
     * Every profile gets its video asset's duration, or the default when it has no video, before
     * the list is published with DATA_ADLIST_CHANGED.
     */
    private void setAdList(List<AdUnit> adList) {
        long defaultDuration = this.sdkSession.getServingConfig().getDefaultDuration();
        for (AdUnit profile : adList) {
            applyVideoDuration(profile, defaultDuration);
        }
        this.adList = adList;
        if (this.eventBus != null) {
            Bundle event = new Bundle();
            event.putInt("type", EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal());
            this.eventBus.dispatchEvent(event);
        }
    }

    /**
     * Durations are not applied here; handleNewAdProfile has already set the duration of the one
     * new profile. The list-changed event carries is_unit_resolved = 1 and the request info, and a
     * resolve-complete event follows when a group name is known.
     */
    private void setAdListForUnit(List<AdUnit> adList, String groupName, int unitId, InternalRequestInfo requestInfo) {
        this.adList = adList;
        if (this.eventBus != null) {
            Bundle event = new Bundle();
            event.putInt("type", EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal());
            event.putInt("is_unit_resolved", 1);
            putRequestInfo(event, groupName, unitId, requestInfo);
            this.eventBus.dispatchEvent(event);
            if (!StringUtils.isEmpty(groupName)) {
                Bundle resolvedEvent = new Bundle();
                resolvedEvent.putInt("type", EventDispatcher.EventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
                putRequestInfo(resolvedEvent, groupName, unitId, requestInfo);
                this.eventBus.dispatchEvent(resolvedEvent);
            }
        }
    }

    private void putRequestInfo(Bundle bundle, String groupName, int unitId, InternalRequestInfo requestInfo) {
        if (requestInfo == null) {
            requestInfo = new InternalRequestInfo(null, this.dataSource.getAudienceTags(), null);
            requestInfo.setGroupName(groupName);
            requestInfo.setPlacementGroupName(groupName);
            requestInfo.setUnitId(unitId);
            requestInfo.setAddedTime(Long.MAX_VALUE);
        }
        bundle.putParcelable("request_info", requestInfo);
    }

    /**
     * The video asset's own duration wins over the passed default.
     */
    private void applyVideoDuration(AdUnit campaign, long defaultDuration) {
        if (campaign.hasAsset(AssetSlot.VIDEO)) {
            defaultDuration = ((VideoAsset) campaign.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        campaign.setDuration(defaultDuration);
    }

    /**
     * Only ADLIST networks have a stored list. Fully cached items get their status row refreshed,
     * and every item is appended whether cached or not; restoreFromDatabase later drops items
     * without a status row.
     */
    private void loadAdListSource(AdNetwork network, List<AdUnit> profiles) {
        if (network.type.equals("ADLIST")) {
            try {
                JSONObject adListJson = readAdListJson(network.id);
                if (adListJson != null) {
                    AdList adListResponse = AdList.fromJson(adListJson);
                    if (adListResponse != null) {
                        for (AdUnit profile : adListResponse.getItems()) {
                            if (MediaFiles.isAllCached(this.adCache.getContext(), profile.getAssets())) {
                                if (!AssetUtils.prepareAssets(this.adCache.getContext(), profile, this.sdkSession.getServingConfig().getCoverTime())) {
                                    updateAdStatusState(profile.getKey(), AdUnit.AdStatus.NEED_CREATIVE.ordinal());
                                    Logger.logWarning("Post processing error");
                                } else {
                                    updateAdStatusState(profile.getKey(), AdUnit.AdStatus.READY.ordinal());
                                }
                            }
                            profiles.add(profile);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.reportError(this.eventBus, e);
            }
        }
    }

    public JSONObject readAdListJson(int providerId) {
        return this.storage.loadNetworkJson(providerId, ".ad_list");
    }

    /**
     * The callback fires at most once per startLoad or resume, while adSourceChanged is cleared on
     * every call.
     */
    private void notifyLoadResult(boolean success) {
        if (this.callback != null) {
            this.callback.onLoaded(success);
            this.callback = null;
        }
        this.adSourceChanged = false;
    }

    /**
     * Updates the row first: last view from the session clock, then the impression total. The
     * allowance shrinks only while positive, and -1 stays unlimited; an allowance of 0 marks the
     * row deleted. Example: allowance 1 becomes 0 and the campaign becomes MARK_DELETED. The first
     * matching profile then copies these values, and persistent ones also record the impression
     * with the frequency tracker.
     */
    public void recordImpression(String id) {
        synchronized (this) {
            AdCacheDatabase.CampaignRow row = this.adStatuses.get(id);
            if (row != null) {
                row.lastView = this.sdkSession.getClock().currentTime();
                row.totalImpression++;
                if (row.allowedImpression != -1 && row.allowedImpression > 0) {
                    row.allowedImpression--;
                }
                if (row.allowedImpression == 0) {
                    row.status = AdUnit.AdStatus.MARK_DELETED.ordinal();
                }
                long now = System.currentTimeMillis();
                for (AdUnit campaign : this.adList) {
                    if (campaign.getKey().equals(id)) {
                        if (campaign.isPersistent()) {
                            this.frequencyTracker.recordImpression(campaign.getCampaignId(), campaign.getFrequencyRules().getKeys(), now);
                        }
                        campaign.setStatus(AdUnit.AdStatus.values()[row.status]);
                        campaign.setLastImpressionTime(row.lastView);
                        campaign.setImpressions(row.totalImpression);
                        campaign.setRemainingImpressions(row.allowedImpression);
                        break;
                    }
                }
                persistAdStatus(id, row);
            }
        }
    }

    /**
     * Counts the click on the row, copies the total to the first matching profile and persists the
     * row; an unknown id changes nothing.
     */
    public void recordClick(String id) {
        synchronized (this) {
            AdCacheDatabase.CampaignRow row = this.adStatuses.get(id);
            if (row != null) {
                row.totalClick++;
                for (AdUnit campaign : this.adList) {
                    if (campaign.getKey().equals(id)) {
                        campaign.setClicks(row.totalClick);
                        break;
                    }
                }
                persistAdStatus(id, row);
            }
        }
    }

    public AdCacheDatabase.CampaignRow getAdStatus(String key) {
        return this.adStatuses.get(key);
    }

    /**
     * Returns false for every key.
     */
    public boolean isStatusUnlocked(String key) {
        return false;
    }

    /**
     * Runs on the repository thread and clears the owner of every profile whose owner group equals
     * key.
     */
    public void releaseOwner(final String key) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (AdUnit unit : AdRepository.this.adList) {
                        if (!(unit.getOwner() == null || !unit.getOwner().getGroup().equals(key))) {
                            unit.setOwner(null);
                            if (AppConfig.developMode) {
                                Logger.logWarning("    [" + key + "][" + unit.getAdId() + "] Prefetch release owner " + key);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    @Override
    public void resetPrefetchOwners() {
        synchronized (this.adList) {
            for (AdUnit unit : this.adList) {
                unit.setOwner(null);
            }
        }
        if (AppConfig.developMode) {
            Logger.logWarning("    reset All Prefetch owner ");
        }
    }

    /**
     * Loads the script snapshot saved after the last READY. If nothing is loaded yet, a full
     * restore runs; otherwise only providers that have not started are started.
     */
    public void resume(LoadCallback callback) {
        this.callback = callback;
        ScriptEngine.load(getStorage().getNetworkPath(0, ".script"));
        if (!this.loaded) {
            restoreFromDatabase();
        } else {
            resumeUnitHandlers();
        }
    }

    /**
     * Starts the script engine without a snapshot. When already loaded, every provider is rebuilt
     * instead of resumed.
     */
    public void startLoad(LoadCallback callback) {
        this.callback = callback;
        ScriptEngine.load(null);
        if (!this.loaded) {
            restoreFromDatabase();
        } else {
            reloadUnitHandlers();
        }
    }

    /**
     * Example: token null to "a" marks the source dirty, "a" to "a" does not, and "a" to null
     * does.
     */
    public void updateConfig(long updateIntervalMs, long reloadIntervalMs, String configToken) {
        synchronized (this) {
            this.updateIntervalMs = updateIntervalMs;
            this.reloadIntervalMs = reloadIntervalMs;
            if (this.configToken == null ? configToken != null : !this.configToken.equals(configToken)) {
                this.sdkSession.setAdSourceDirty(true);
            }
            this.configToken = configToken;
        }
    }

    @Override
    public void onEvent(Bundle data) {
        boolean attached = true;
        try {
            if (!this.shutDown) {
                EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
                if (type == EventDispatcher.EventType.SESSION_END) {
                    cleanupExpiredAds();
                } else if (type == EventDispatcher.EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE) {
                    // Only result 1 counts as attached; any other value removes the campaign from
                    // shownCampaigns.
                    if (data.getInt("result") != 1) {
                        attached = false;
                    }
                    String campaignId = data.getString("campaign_id");
                    if (attached) {
                        this.shownCampaigns.add(campaignId);
                    } else {
                        this.shownCampaigns.remove(campaignId);
                    }
                } else if (type == EventDispatcher.EventType.SDK_SHUT_DOWN) {
                    this.shutDown = true;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    /**
     * Runs on the repository thread, working on copies of adList and shownCampaigns. A profile keeps its
     * files if it is shown right now, or if it is neither deleted nor past its end time. Any other
     * profile loses its status row, its persistent database row and, if it had files, gets a
     * removal report. it.remove() drops it only from the local copy; the adList field is not
     * changed here.
     */
    private void cleanupExpiredAds() {
        // SafeTask receives the event bus, so failures inside execute can be reported there.
        post(new SafeTask(this.eventBus) {
            @Override
            public void execute() {
                // Any missing piece of state skips the whole pass.
                if (AdRepository.this.adList == null || AdRepository.this.shownCampaigns == null || AdRepository.this.adStatuses == null || AdRepository.this.sdkSession.getServingConfig() == null) {
                    return;
                }
                List<AdUnit> adList = new LinkedList<>();
                adList.addAll(AdRepository.this.adList);
                Set<String> shownCampaigns = new HashSet<>();
                shownCampaigns.addAll(AdRepository.this.shownCampaigns);
                // File age is checked against system time, while campaign end times use the
                // session clock.
                long maxCorpseAlive = AdRepository.this.sdkSession.getServingConfig().getFileRetention();
                long now = System.currentTimeMillis();
                long currTime = AdRepository.this.sdkSession.getClock().currentTime();
                Map<String, Boolean> activeFiles = new HashMap<>();
                Iterator<AdUnit> it = adList.iterator();
                while (it.hasNext()) {
                    AdUnit unit = it.next();
                    String uid = unit.getKey();
                    AdCacheDatabase.CampaignRow status = AdRepository.this.adStatuses.get(uid);
                    // A profile without a status row is treated as deleted unless it already is.
                    if (status == null && unit.getStatus() != AdUnit.AdStatus.MARK_DELETED) {
                        if (AppConfig.developMode) {
                            Logger.logWarning("Something wrong with campaign [" + uid + "] status " + unit.getStatus());
                        }
                        unit.setStatus(AdUnit.AdStatus.MARK_DELETED);
                    }
                    // Custom events are detached from profiles that do not keep them, even when
                    // the profile itself stays.
                    if (!unit.keepsCustomEvent() && unit.getCustomEvent() != null) {
                        unit.setCustomEvent(null);
                    }
                    if (shownCampaigns.contains(uid) || (unit.getStatus() != AdUnit.AdStatus.MARK_DELETED && unit.getEndTime() >= currTime)) {
                        for (Asset asset : unit.getAssets().values()) {
                            switch (asset.getType()) {
                                case IMAGE:
                                    activeFiles.put(((ImageAsset) asset).getFileName(), true);
                                    continue;
                                case VIDEO:
                                    activeFiles.put(((VideoAsset) asset).getFileName(), true);
                                    continue;
                                case REMOTE_FILE:
                                    activeFiles.put(((RemoteFileAsset) asset).getFileName(), true);
                                    continue;
                                case TEXT_FILE:
                                    activeFiles.put(((TextFileAsset) asset).getFileName(), true);
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Cover images of kept profiles are protected too, under the names
                        // AssetUtils adds.
                        AssetUtils.putCoverFileName(unit, activeFiles);
                    } else {
                        if (status != null) {
                            // For a dbId other than -1, the stored response is deleted only for
                            // persistent profiles and a network removal report is sent when files
                            // were stored. A dbId of -1 sends the ad-removed report instead.
                            // Either way the status row is dropped.
                            if (unit.getDbId() != -1) {
                                if (unit.isPersistent()) {
                                    AdRepository.this.adDatabase.deleteResponse(unit.getDbId());
                                }
                                if (status.totalFileSize > 0) {
                                    JSONObject stat = AdStatJson.fromProfile(unit);
                                    AdStatJson.put(stat, EventKey.TOTAL_FILE_SIZE, status.totalFileSize);
                                    AdStatJson.put(stat, EventKey.REUSE, status.reused);
                                    AdStatJson.put(stat, EventKey.IMPRESSIONS, status.totalImpression);
                                    AdRepository.this.adCache.getSessionManager().reportNetworkRemove(stat);
                                }
                            } else if (status.totalFileSize > 0) {
                                AdRepository.this.adCache.getSessionManager().reportAdRemoved(unit.getCampaignId(), status.totalImpression, status.totalFileSize, unit.getName(), unit.getVersion());
                            }
                            AdRepository.this.adStatuses.remove(unit.getKey());
                        }
                        it.remove();
                    }
                }
                String coverFolderPath = StorageManager.getInstance(AdRepository.this.sdkSession.getContext()).getDirectory();
                String coverCacheFolderPath = StorageManager.getInstance(AdRepository.this.sdkSession.getContext()).getDirectory();
                // The first directory is cleaned only while external storage is ready; the second
                // only when its path differs from the first.
                if (StorageManager.isExternalStorageReady()) {
                    AdRepository.this.deleteStaleFiles(coverFolderPath, activeFiles, now, maxCorpseAlive);
                }
                if (!coverFolderPath.equals(coverCacheFolderPath)) {
                    AdRepository.this.deleteStaleFiles(coverCacheFolderPath, activeFiles, now, maxCorpseAlive);
                }
            }
        });
    }

    public void setRequestListener(EventReporter listener) {
        this.requestListener = listener;
    }

    @Override
    public double computeScore(double baseWeight, app.filetask.AdUnit adNetwork, double smoothingFactor) {
        return (1.0d - baseWeight) * ((adNetwork.getResponseCount() + smoothingFactor) / (adNetwork.getRequestCount() + smoothingFactor)) + adNetwork.getGlobalFillRate() * baseWeight;
    }

    @Override
    public boolean wasRequestedWithin(String placementGroup, long intervalMs) {
        boolean result;
        synchronized (this.lastRequestTimes) {
            if (!this.lastRequestTimes.containsKey(placementGroup)) {
                return false;
            }
            if (System.currentTimeMillis() - this.lastRequestTimes.get(placementGroup).longValue() < intervalMs) {
                result = true;
            } else {
                result = false;
            }
            if (!result) {
                this.lastRequestTimes.remove(placementGroup);
            }
            return result;
        }
    }

    @Override
    public boolean isPending(String resolveKey) {
        boolean containsKey;
        synchronized (this.pendingResolves) {
            containsKey = this.pendingResolves.containsKey(resolveKey);
        }
        return containsKey;
    }

    public void setAdCache(EventScheduler adCache) {
        this.adCache = adCache;
    }

    public void setAdDelegate(HttpTaskRunner adDelegate) {
        this.adDelegate = adDelegate;
    }

    public void setEnvironment(DataSource environment) {
        this.dataSource = environment;
    }

    public GroupConfig getProfileConfig() {
        return this.sdkSession.getGroupConfig();
    }

    public ServingConfig getSdkSettings() {
        return this.sdkSession.getServingConfig();
    }

    public boolean hasReadyUnits() {
        // Returns true while nothing is loaded. Once loaded, it returns true if any live provider
        // with a script engine is an ADLIST network while the stored lists are stale, or is script
        // based and not yet started.
        synchronized (this) {
            if (!this.loaded) {
                return true;
            }
            boolean reload = isAdListStale();
            for (int i = 0; i < this.unitHandlers.size(); i++) {
                ScriptProvider handler = this.unitHandlers.valueAt(i);
                if (!handler.destroyed && handler.scriptEngine != null) {
                    if (handler.adNetwork.type.equals("ADLIST") && reload) {
                        return true;
                    }
                    if (handler.adNetwork.isScriptBased() && !handler.started) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private boolean isUnitEligible(app.filetask.AdUnit adNetwork) {
        // The second test ignores the unit's own video flag: when neither CARD_VIDEO_VAST nor
        // NATIVE_VIDEO is supported, every unit is rejected.
        if ((!VideoCodecs.isHwAccelerated() && adNetwork.hasVideo()) || (!FormatRegistry.getSupportedFormats().get(CreativeFormat.CARD_VIDEO_VAST.ordinal()) && !FormatRegistry.getSupportedFormats().get(CreativeFormat.NATIVE_VIDEO.ordinal()))) {
            return false;
        }
        return true;
    }

    private boolean isDeliverable(AdUnit campaign) {
        // Rejects video formats without hardware acceleration and formats the serving config
        // disables, then requires the format to be in the supported set.
        if ((!VideoCodecs.isHwAccelerated() && CreativeFormat.isVideo(campaign.getFormat())) || (this.sdkSession.getServingConfig() != null && this.sdkSession.getServingConfig().isFormatDisabled(campaign.getFormat()))) {
            return false;
        }
        return FormatRegistry.getSupportedFormats().get(campaign.getFormat().ordinal());
    }

    public Object getSettingValue(String returnKey, JSONObject jsonData) {
        // Only the "ALLOWED_DELIVERY" key is answered; other keys and errors give "".
        try {
            if (returnKey == null || !returnKey.equals("ALLOWED_DELIVERY")) {
                return "";
            }
            return checkDeliveryAllowed(jsonData);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    private String checkDeliveryAllowed(JSONObject setting_str) {
        // Returns "Y" when there is no delivery_setting or parsing fails, "N" outside the time
        // rule, and otherwise "Y" only if the user group matches the rule.
        try {
            if (setting_str == null || !setting_str.has("delivery_setting")) {
                return "Y";
            }
            AdUnit.DeliverySetting deliverySetting = AdUnit.DeliverySetting.parse(setting_str.getJSONObject("delivery_setting"));
            if (!AssetUtils.isTimeInRule(deliverySetting, this.sdkSession.getClock().currentTime())) {
                return "N";
            }
            if (AssetUtils.isValueInRule(deliverySetting, this.sdkSession.getUserGroup())) {
                return "Y";
            }
            return "N";
        } catch (Exception e) {
            Logger.logException(e);
            return "Y";
        }
    }

    public Context getContext() {
        return this.dataSource.getContext();
    }

    public boolean shouldReloadAdSource() {
        synchronized (this) {
            // Returns false when the serving config is missing or disables the ad source, in
            // preview mode, or while no token is set. With a token, a forced reload returns true;
            // otherwise the stored source must be older than reloadIntervalMs. Example: a 60000 ms
            // interval and a file saved 90 s ago return true.
            if (this.sdkSession.getServingConfig() == null || !this.sdkSession.getServingConfig().isAdSourceEnabled()) {
                return false;
            }
            if (this.sdkSession.isPreviewMode()) {
                return false;
            }
            long reloadInterval = this.reloadIntervalMs;
            String token = this.configToken;
            long modifiedAt = this.storage.getModifiedTime(".ad_source");
            return token != null ? this.sdkSession.isForceReload() ? true : Math.abs(System.currentTimeMillis() - modifiedAt) > reloadInterval : false;
        }
    }

    public boolean updateAdSource(JSONObject sourceData) {
        // Once parsing succeeds the dirty flag is cleared, even if saving fails; the new source is
        // adopted and true returned only after a successful save.
        boolean result = false;
        synchronized (this) {
            try {
                AdSourceConfig newSource = AdSourceConfig.parse(sourceData);
                if (newSource != null) {
                    this.sdkSession.setAdSourceDirty(false);
                    if (this.storage.saveContent(".ad_source", sourceData.toString())) {
                        long oldLastUpdated = this.adSource != null ? this.adSource.lastUpdated : 0;
                        this.adSource = newSource;
                        // The change flag compares lastUpdated with the previous source's value,
                        // or with 0 when there was none.
                        this.adSourceChanged = this.adSource.lastUpdated != oldLastUpdated;
                        result = true;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.reportError(this.eventBus, e);
            }
        }
        return result;
    }

    public boolean isAdSourceChanged() {
        boolean changed;
        synchronized (this) {
            changed = this.adSourceChanged;
        }
        return changed;
    }

    public boolean isAdListStale() {
        // True when any ADLIST network's stored list is older than updateIntervalMs by its cached
        // stamp. Example: with 600000 ms, a list stamped 11 minutes ago is stale. Preview mode or
        // a disabled source returns false.
        synchronized (this) {
            if (this.adSource == null || this.sdkSession.getServingConfig() == null || !this.sdkSession.getServingConfig().isAdSourceEnabled()) {
                return false;
            }
            if (this.sdkSession.isPreviewMode()) {
                return false;
            }
            for (int i = 0; i < this.adSource.sources.size(); i++) {
                AdNetwork network = this.adSource.sources.valueAt(i);
                if (network.type.equals("ADLIST") && Math.abs(System.currentTimeMillis() - this.storage.getCachedModifiedTime(this.storage.getNetworkPath(network.id, ".ad_list"))) > this.updateIntervalMs) {
                    return true;
                }
            }
            return false;
        }
    }

    public void post(final Runnable task) {
        // On the repository thread the task runs inline, so it executes before anything already
        // queued; from other threads it is queued. Either way an exception is logged, not thrown.
        if (this.repositoryThread.getThreadId() == Thread.currentThread().getId()) {
            runSafely(task);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    AdRepository.this.runSafely(task);
                }
            });
        }
    }

    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * removeCallbacks matches the exact Runnable instance, so it cancels scheduleDelayed posts but
     * not the wrapped posts made by postDelayed.
     */
    public void cancelScheduled(Runnable task) {
        this.handler.removeCallbacks(task);
    }

    public void scheduleDelayed(Runnable task, long delay) {
        // Posts the task unwrapped so cancelScheduled can remove it; the task must catch its own
        // exceptions, as scheduledRun does.
        this.handler.postDelayed(task, delay);
    }

    public void postDelayed(final Runnable task, long delay) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdRepository.this.runSafely(task);
            }
        }, delay);
    }

    /**
     * Acts only in preview mode. The first call adds the preview profile with an in-memory
     * NEED_CREATIVE row and sets loaded, so later loads skip the database restore. It returns true
     * in preview mode even when already loaded.
     */
    private boolean addLocalAd() {
        if (this.sdkSession != null && this.sdkSession.isPreviewMode()) {
            if (!this.loaded) {
                AdUnit localAd = this.sdkSession.getPreviewProfile();
                if (localAd != null) {
                    this.adList.add(localAd);
                    AdCacheDatabase.CampaignRow row = new AdCacheDatabase.CampaignRow();
                    row.campaignId = localAd.getKey();
                    row.status = AdUnit.AdStatus.NEED_CREATIVE.ordinal();
                    row.allowedImpression = localAd.getImpressionLimit();
                    this.adStatuses.put(localAd.getKey(), row);
                }
                this.loaded = true;
            }
            return true;
        }
        return false;
    }

    public MacroMap getSessionInfo() {
        return this.sdkSession.getMacroMap();
    }

    public EventChecker getFrequencyTracker() {
        EventChecker eventChecker;
        synchronized (this) {
            eventChecker = this.frequencyTracker;
        }
        return eventChecker;
    }

    public void clearDatabase() {
        synchronized (this) {
            this.adDatabase.clearAll();
        }
    }

    public void clearProfiles() {
        synchronized (this) {
            this.profileStore.clear();
        }
    }

    public void start() {
        this.repositoryThread.start();
        // handleMessage is empty because the handler carries only Runnables; it must exist before
        // post, postDelayed or scheduleDelayed are used.
        this.handler = new CallbackHandler(this.repositoryThread.getLooper(), this.eventBus) {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        addLocalAd();
    }

    public boolean isPrefetchable(String placementGroup, String campaignId) {
        // Requires a known, fully cached READY campaign; a placement with a type; one of the
        // campaign's groups containing the placement; the current time allowed; a matching tag
        // group; and shouldSkip declining. Any exception returns false.
        try {
            AdUnit campaign = getProfileByKey(campaignId);
            if (campaign == null || !MediaFiles.isAllCached(this.adCache.getContext(), campaign.getAssets()) || campaign.getStatus() != AdUnit.AdStatus.READY) {
                return false;
            }
            AdGroup setting = this.sdkSession.getPlacement(placementGroup);
            if (setting == null || setting.getType() == null) {
                return false;
            }
            boolean validSetting = false;
            for (String group : campaign.getPlacementGroups()) {
                AdGroup adSettings = this.sdkSession.getAdGroup(group);
                if (adSettings != null && adSettings.hasPlacement(placementGroup)) {
                    validSetting = true;
                    break;
                }
            }
            if (!validSetting) {
                return false;
            }
            long currentTime = this.sdkSession.getClock().currentTime();
            if (!AssetUtils.isAllowedAtTime(campaign, currentTime)) {
                return false;
            }
            List<String> activeTags = this.sdkSession.getActiveTags();
            Set<String> finishedGroups = new HashSet<>();
            for (String group : activeTags) {
                finishedGroups.add(group);
            }
            if (!AssetUtils.matchesAnyTagGroup(campaign.getTagGroup(), finishedGroups)) {
                return false;
            }
            ServingConfig sdkConfig = this.sdkSession.getServingConfig();
            if (sdkConfig == null) {
                return false;
            }
            if (AssetUtils.shouldSkip(campaign, currentTime, sdkConfig.getPlacementRule(setting.getType()), this.sdkSession.getUserGroup(), false, this.frequencyTracker, this.adCache.getActiveUnits())) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
            return false;
        }
    }

    @Override
    public boolean canPrefetch(String groupName, AdUnit campaign) {
        // A pending resolve in the same group (matched ignoring case) blocks the campaign when the
        // pending unit's layer is higher, or equal with weight × score above the campaign's
        // weight. Example: a campaign at layer 2 with weight 0.4 is blocked by a pending layer-2
        // unit of weight 1.0 and score 0.5, but not by a layer-1 unit.
        int adLayer = campaign.getLayer();
        synchronized (this.pendingResolves) {
            for (String uid : this.pendingResolves.keySet()) {
                // For a key without an alias, getGroupFromKey returns the unit id string, which is
                // compared with groupName.
                if (getGroupFromKey(uid).equalsIgnoreCase(groupName)) {
                    app.filetask.AdUnit adNetwork = this.pendingResolves.get(uid).getAdUnit();
                    double fillRate = computeScore(this.sdkSession.getServingConfig().getScoreWeight(), adNetwork, this.sdkSession.getSmoothingFactor());
                    double score = adNetwork.getWeight() * fillRate;
                    if (adNetwork.getLayer() <= adLayer && (adNetwork.getLayer() != adLayer || !(score > campaign.getWeight()))) {
                        continue;
                    }
                    if (AppConfig.developMode) {
                        int shownId;
                        if (campaign.getCampaignId() != -1) {
                            shownId = campaign.getCampaignId();
                        } else {
                            shownId = campaign.getAdId();
                        }
                        String reason;
                        if (adNetwork.getLayer() > adLayer) {
                            reason = " layer[" + campaign.getLayer() + "] < [" + adNetwork.getLayer() + "]";
                        } else {
                            reason = " weight[" + campaign.getWeight() + "] < [" + score + "]";
                        }
                        Logger.logWarning("    [" + groupName + "][" + shownId + "] locked by[" + adNetwork.getUnitId() + "]" + reason + " in Prefetch");
                    }
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int countPending(String groupName) {
        int count = 0;
        synchronized (this.pendingResolves) {
            for (String uid : this.pendingResolves.keySet()) {
                if (getGroupFromKey(uid).equalsIgnoreCase(groupName)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public List<app.filetask.AdUnit> getAdUnits() {
        List<app.filetask.AdUnit> units;
        synchronized (this) {
            units = this.adUnits;
        }
        return units;
    }

    public List<ProfileSummary> getProfileSummaries(int providerId) {
        // Lists every profile of the provider in adList order, with the campaign id as text and
        // the status as its ordinal.
        List<ProfileSummary> summaries = new LinkedList<>();
        for (AdUnit profile : this.adList) {
            if (profile.getProviderId() == providerId) {
                ProfileSummary summary = new ProfileSummary();
                summary.providerId = providerId;
                summary.campaignId = String.valueOf(profile.getCampaignId());
                summary.name = profile.getName();
                summary.dbId = profile.getDbId();
                summary.status = profile.getStatus().ordinal();
                summaries.add(summary);
            }
        }
        return summaries;
    }

    /**
     * Removes every timeout from both the handler and the map; waiters in pendingResolves are left
     * in place.
     */
    private void cancelAllTimeouts() {
        Iterator<String> it = this.pendingTimeouts.keySet().iterator();
        while (it.hasNext()) {
            String uid = it.next();
            this.handler.removeCallbacks(this.pendingTimeouts.get(uid));
            it.remove();
        }
    }

    private void cancelPendingTimeout(String uid) {
        // Matches the exact key or a key whose unit part equals uid, so "12" cancels the timeout
        // stored under "main 12". Only the first match is cancelled.
        Iterator<String> it = this.pendingTimeouts.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(uid) || getUnitFromKey(key).equals(uid)) {
                this.handler.removeCallbacks(this.pendingTimeouts.get(key));
                it.remove();
                break;
            }
        }
    }

    private PendingResolve removePendingResolve(String uid) {
        // A null key, as when a profile fails before its key is built, finds no waiter.
        if (uid == null) {
            return null;
        }
        synchronized (this.pendingResolves) {
            // A key without a space is a bare unit id; match it against the unit part of the stored keys.
            if (uid.indexOf(" ") == -1) {
                for (String key : this.pendingResolves.keySet()) {
                    if (getUnitFromKey(key).equals(uid)) {
                        PendingResolve pending = this.pendingResolves.get(key);
                        if (pending != null) {
                            this.pendingResolves.remove(key);
                            return pending;
                        }
                    }
                }
                return null;
            }
            // A key with a space must match exactly.
            PendingResolve pending = this.pendingResolves.get(uid);
            if (pending != null) {
                this.pendingResolves.remove(uid);
            }
            return pending;
        }
    }

    /**
     * Every matching list entry and its row revert to NEED_CREATIVE, and the passed instance
     * reverts even when it is not in the list.
     */
    public void resetToNeedCreative(AdUnit campaign) {
        if (this.adList != null && this.adList.size() > 0) {
            for (AdUnit adProfile : this.adList) {
                if (adProfile.getKey().equals(campaign.getKey())) {
                    adProfile.setStatus(AdUnit.AdStatus.NEED_CREATIVE);
                    updateAdStatusState(campaign.getKey(), AdUnit.AdStatus.NEED_CREATIVE.ordinal());
                }
            }
        }
        campaign.setStatus(AdUnit.AdStatus.NEED_CREATIVE);
    }

    public boolean markProfileReady(AdUnit campaign, boolean isEvicted, long fileSize) {
        // The first matching entry turns READY; the passed instance takes READY and that entry's
        // owner, and the row stores the reuse flag and file size. With no match, the passed
        // campaign is marked unavailable and false is returned.
        if (this.adList != null && this.adList.size() > 0) {
            for (AdUnit adProfile : this.adList) {
                if (adProfile.getKey().equals(campaign.getKey())) {
                    adProfile.setStatus(AdUnit.AdStatus.READY);
                    campaign.setStatus(AdUnit.AdStatus.READY);
                    campaign.setOwner(adProfile.getOwner());
                    updateAdStatus(campaign.getKey(), AdUnit.AdStatus.READY.ordinal(), isEvicted, fileSize);
                    return true;
                }
            }
        }
        campaign.setAvailable(false);
        return false;
    }

    public AdUnit getProfileByKey(String key) {
        synchronized (this) {
            for (AdUnit campaign : this.adList) {
                if (campaign.getKey().equals(key)) {
                    return campaign;
                }
            }
            return null;
        }
    }

    public void purgeInvalidProfiles() {
        // Deletes the campaign row of each stored response, then removes rows marked for deletion.
        try {
            SparseArray<String> db_campaigns = this.adDatabase.getResponses();
            if (db_campaigns != null) {
                for (int i = 0; i < db_campaigns.size(); i++) {
                    AdUnit profile = AdUnit.fromJson(new JSONObject(db_campaigns.valueAt(i)));
                    this.adDatabase.deleteCampaign(profile.getKey());
                }
                this.adDatabase.deleteMarkedCampaigns();
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(this.eventBus, e);
        }
    }

    private void restoreFromDatabase() {
        // Without a serving config, device profile, user group, group config, codec level or
        // stored ad source, the callback fails at once. Otherwise the whole restore runs on the
        // repository thread with updating set.
        if (this.sdkSession != null && this.sdkSession.getServingConfig() != null && this.sdkSession.getDeviceProfile() != null && this.sdkSession.getUserGroup() != -1 && this.sdkSession.getGroupConfig() != null && VideoCodecs.getCodecLevel() != -1 && this.storage.hasEntry(".ad_source")) {
            cancelScheduled(this.scheduledRun);
            post(new Runnable() {
                @Override
                public void run() {
                    AdRepository.this.updating = true;
                    boolean failed = false;
                    try {
                        List<AdUnit> profiles = null;
                        Map<String, Boolean> activeFiles = null;
                        try {
                            // Status rows are loaded before responses so that responses without a
                            // row can be found and deleted.
                            for (AdCacheDatabase.CampaignRow row : AdRepository.this.adDatabase.getCampaigns()) {
                                AdRepository.this.adStatuses.put(row.campaignId, row);
                            }
                            AdRepository.this.adDatabase.deleteMarkedCampaigns();
                            long currentTime = System.currentTimeMillis();
                            long retention = AdRepository.this.sdkSession.getServingConfig().getStatsRetention();
                            // Cutoff is today's UTC midnight minus the retention. Example: with
                            // seven days of retention, stats older than seven days before today's
                            // midnight are removed.
                            AdRepository.this.adDatabase.deleteUnitStatsBefore(currentTime - currentTime % 86400000L - retention);
                            AdRepository.this.dailyCounters = AdRepository.this.adDatabase.getUnitStats();
                            SparseArray<String> cachedCampaigns = AdRepository.this.adDatabase.getResponses();
                            profiles = new LinkedList<>();
                            for (int i = 0; i < cachedCampaigns.size(); i++) {
                                AdUnit profile = AdUnit.fromJson(new JSONObject(cachedCampaigns.valueAt(i)));
                                if (profile != null) {
                                    profile.setDbId(cachedCampaigns.keyAt(i));
                                    // A stored response whose key has no status row is deleted; an
                                    // unparsable one is deleted by its row id.
                                    if (!AdRepository.this.adStatuses.containsKey(profile.getKey())) {
                                        AdRepository.this.adDatabase.deleteResponse(profile.getDbId());
                                    } else {
                                        profiles.add(profile);
                                    }
                                } else {
                                    Logger.logWarning("Get response from DB that is not a valid profile : %s", cachedCampaigns.valueAt(i));
                                    AdRepository.this.adDatabase.deleteResponse(cachedCampaigns.keyAt(i));
                                }
                            }
                            AdRepository.this.unitHandlers = new SparseArray<>();
                            // The ad source is read from storage only when none is held in memory.
                            if (AdRepository.this.adSource == null) {
                                JSONObject response = AdRepository.this.storage.readJson(".ad_source");
                                if (response != null) {
                                    AdRepository.this.adSource = AdSourceConfig.parse(response);
                                }
                            }
                            if (AdRepository.this.adSource != null) {
                                AdSourceConfig config = AdRepository.this.adSource;
                                AdRepository.this.resetPrefetchOwners();
                                for (int i = 0; i < config.sources.size(); i++) {
                                    AdNetwork network = config.sources.valueAt(i);
                                    // Stored ADLIST items are appended before the network's
                                    // provider is created, so they join the same check pass below.
                                    AdRepository.this.loadAdListSource(network, profiles);
                                    ScriptProvider provider = new ScriptProvider(AdRepository.this, config.commonConfig, config.scriptConfig, network, config.unitsBySource.get(network.id));
                                    AdRepository.this.unitHandlers.put(network.id, provider);
                                }
                            }
                            // Frequency rules start empty; updateAdList and handleNewAdProfile add
                            // them again as lists and profiles arrive.
                            AdRepository.this.frequencyTracker.reset();
                            long currTime = AdRepository.this.sdkSession.getClock().currentTime();
                            activeFiles = new HashMap<>();
                            Iterator<AdUnit> it = profiles.iterator();
                            while (it.hasNext()) {
                                AdUnit unit = it.next();
                                String uid = unit.getKey();
                                AdCacheDatabase.CampaignRow status = AdRepository.this.adStatuses.get(uid);
                                if (status != null) {
                                    unit.setStatus(AdUnit.AdStatus.values()[status.status]);
                                    unit.setLastImpressionTime(status.lastView);
                                    unit.setImpressions(status.totalImpression);
                                    unit.setInitialImpressions(status.totalImpression);
                                    unit.setClicks(status.totalClick);
                                    unit.setRemainingImpressions(status.allowedImpression);
                                } else {
                                    Logger.logWarning("Something wrong with campaign status!");
                                    unit.setStatus(AdUnit.AdStatus.MARK_DELETED);
                                }
                                // Live profiles protect their asset files. Ended or deleted ones
                                // lose their stored response when dbId is not -1, get a removal
                                // report when files were stored, lose their status row, and leave
                                // the list.
                                if (unit.getStatus() != AdUnit.AdStatus.MARK_DELETED && unit.getEndTime() >= currTime) {
                                    for (Asset asset : unit.getAssets().values()) {
                                        switch (asset.getType()) {
                                            case IMAGE:
                                                activeFiles.put(((ImageAsset) asset).getFileName(), true);
                                                break;
                                            case VIDEO:
                                                activeFiles.put(((VideoAsset) asset).getFileName(), true);
                                                break;
                                            case REMOTE_FILE:
                                                activeFiles.put(((RemoteFileAsset) asset).getFileName(), true);
                                                break;
                                            case TEXT_FILE:
                                                activeFiles.put(((TextFileAsset) asset).getFileName(), true);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    if (status != null) {
                                        if (unit.getDbId() != -1) {
                                            AdRepository.this.adDatabase.deleteResponse(unit.getDbId());
                                            if (status.totalFileSize > 0) {
                                                JSONObject stat = AdStatJson.fromProfile(unit);
                                                AdStatJson.put(stat, EventKey.TOTAL_FILE_SIZE, status.totalFileSize);
                                                AdStatJson.put(stat, EventKey.REUSE, status.reused);
                                                AdStatJson.put(stat, EventKey.IMPRESSIONS, status.totalImpression);
                                                AdRepository.this.adCache.getSessionManager().reportNetworkRemove(stat);
                                            }
                                        } else if (status.totalFileSize > 0) {
                                            AdRepository.this.adCache.getSessionManager().reportAdRemoved(unit.getCampaignId(), status.totalImpression, status.totalFileSize, unit.getName(), unit.getVersion());
                                        }
                                        AdRepository.this.adStatuses.remove(unit.getKey());
                                    }
                                    it.remove();
                                }
                            }
                        } catch (Throwable th) {
                            failed = true;
                            ErrorReporter.reportError(AdRepository.this.eventBus, th);
                        }
                        // Files are cleaned only when the database phase succeeded, because
                        // activeFiles is complete only then.
                        if (!failed) {
                            try {
                                long maxCorpseAlive = AdRepository.this.sdkSession.getServingConfig().getFileRetention();
                                long now = System.currentTimeMillis();
                                String coverFolderPath = StorageManager.getInstance(AdRepository.this.sdkSession.getContext()).getDirectory();
                                String coverCacheFolderPath = StorageManager.getInstance(AdRepository.this.sdkSession.getContext()).getDirectory();
                                if (StorageManager.isExternalStorageReady()) {
                                    AdRepository.this.deleteStaleFiles(coverFolderPath, activeFiles, now, maxCorpseAlive);
                                }
                                if (!coverFolderPath.equals(coverCacheFolderPath)) {
                                    AdRepository.this.deleteStaleFiles(coverCacheFolderPath, activeFiles, now, maxCorpseAlive);
                                }
                            } catch (Throwable th) {
                                ErrorReporter.reportError(AdRepository.this.eventBus, th);
                            }
                            try {
                                // Providers start after the engine is prepared. loaded is set
                                // before the list is published, so listeners reacting to
                                // DATA_ADLIST_CHANGED see the repository as loaded.
                                ScriptEngine.prepare();
                                for (int i = 0; i < AdRepository.this.unitHandlers.size(); i++) {
                                    AdRepository.this.unitHandlers.valueAt(i).start();
                                }
                                AdRepository.this.loaded = true;
                                AdRepository.this.setAdList(profiles);
                            } catch (Throwable th) {
                                failed = true;
                                ErrorReporter.reportError(AdRepository.this.eventBus, th);
                            }
                        }
                    } catch (RuntimeException | Error th) {
                        // Reached only when reporting an error fails.
                        AdRepository.this.updating = false;
                        if (AdRepository.this.unitHandlers.size() == 0) {
                            AdRepository.this.notifyLoadResult(true);
                        }
                        throw th;
                    }
                    // A failure reports false. Success with no providers reports true at once;
                    // with providers, the callback waits for the READY message.
                    AdRepository.this.updating = false;
                    if (failed) {
                        AdRepository.this.notifyLoadResult(false);
                    } else if (AdRepository.this.unitHandlers.size() == 0) {
                        AdRepository.this.notifyLoadResult(true);
                    }
                }
            });
            return;
        }
        notifyLoadResult(false);
    }

    private void resumeUnitHandlers() {
        // Starts only providers not yet started; callback rules match restoreFromDatabase: false
        // on failure, true only when there are no providers, otherwise it waits for READY.
        post(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    try {
                        for (int i = 0; i < AdRepository.this.unitHandlers.size(); i++) {
                            if (!AdRepository.this.unitHandlers.valueAt(i).started) {
                                AdRepository.this.unitHandlers.valueAt(i).start();
                            }
                        }
                    } catch (Throwable th) {
                        failed = true;
                        ErrorReporter.reportError(AdRepository.this.eventBus, th);
                    }
                } catch (RuntimeException | Error th) {
                    // Reached only when reporting an error fails.
                    if (AdRepository.this.unitHandlers.size() == 0) {
                        AdRepository.this.notifyLoadResult(true);
                    }
                    throw th;
                }
                if (failed) {
                    AdRepository.this.notifyLoadResult(false);
                } else if (AdRepository.this.unitHandlers.size() == 0) {
                    AdRepository.this.notifyLoadResult(true);
                }
            }
        });
    }

    private void reloadUnitHandlers() {
        // Builds and starts a fresh provider set, fails every pending waiter with onNoAd, then
        // swaps in the new set and destroys the old one, so providers always exist during the
        // switch.
        cancelScheduled(this.scheduledRun);
        post(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    try {
                        if (AdRepository.this.adSource == null) {
                            JSONObject response = AdRepository.this.storage.readJson(".ad_source");
                            if (response != null) {
                                AdRepository.this.adSource = AdSourceConfig.parse(response);
                            }
                        }
                        SparseArray<ScriptProvider> handlers = new SparseArray<>();
                        if (AdRepository.this.adSource != null) {
                            AdSourceConfig source = AdRepository.this.adSource;
                            AdRepository.this.resetPrefetchOwners();
                            for (int i = 0; i < source.sources.size(); i++) {
                                AdNetwork network = source.sources.valueAt(i);
                                ScriptProvider provider = new ScriptProvider(AdRepository.this, source.commonConfig, source.scriptConfig, network, source.unitsBySource.get(network.id));
                                handlers.put(network.id, provider);
                            }
                        }
                        ScriptEngine.prepare();
                        for (int i = 0; i < handlers.size(); i++) {
                            handlers.valueAt(i).start();
                        }
                        // Waiters are cleared because their requests went to providers that are
                        // about to be destroyed.
                        synchronized (AdRepository.this.pendingResolves) {
                            for (PendingResolve entry : AdRepository.this.pendingResolves.values()) {
                                entry.onNoAd();
                            }
                            AdRepository.this.pendingResolves.clear();
                        }
                        SparseArray<ScriptProvider> oldHandlers = AdRepository.this.unitHandlers;
                        AdRepository.this.unitHandlers = handlers;
                        for (int i = 0; i < oldHandlers.size(); i++) {
                            oldHandlers.valueAt(i).destroy();
                        }
                    } catch (Throwable th) {
                        failed = true;
                        ErrorReporter.reportError(AdRepository.this.eventBus, th);
                    }
                } catch (RuntimeException | Error th) {
                    // Reached only when reporting an error fails.
                    if (AdRepository.this.unitHandlers.size() == 0) {
                        AdRepository.this.notifyLoadResult(true);
                    }
                    throw th;
                }
                if (failed) {
                    AdRepository.this.notifyLoadResult(false);
                } else if (AdRepository.this.unitHandlers.size() == 0) {
                    AdRepository.this.notifyLoadResult(true);
                }
            }
        });
    }

    public FileCache getStorage() {
        return this.storage;
    }

    private void putUnitToSleep(int providerId, int unitId, long getUpTime) {
        // Sets the wake-up time on the first unit matching both provider and unit id; no match
        // changes nothing.
        for (app.filetask.AdUnit adNetwork : this.adUnits) {
            if (adNetwork.getProviderId() == providerId && adNetwork.getUnitId() == unitId) {
                adNetwork.setWakeUpTime(getUpTime);
                return;
            }
        }
    }

    private String getGroupFromKey(String uid) {
        // Example: "main 12" gives "main", and "12" gives "12".
        return uid.split(" ")[0];
    }

    private String getUnitFromKey(String uid) {
        // Example: "main 12" gives "12"; a key with no space is returned whole.
        String[] parts = uid.split(" ");
        return parts.length > 1 ? parts[1] : uid;
    }
}
