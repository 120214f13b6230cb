package com.elderix.sdk.scheduler;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.DeliveryConfig;
import com.elderix.sdk.media.AssetUtils;
import com.elderix.sdk.media.EventChecker;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.GroupConfig;
import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.ServeParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Picks the ad to serve for a placement from the ad list the repository pushes: ready ads of the
 * placement's group that the delivery rules allow now (schedule, limits, pacing, frequency caps,
 * the user group, the network), that match the request's audience tags and that no other group
 * has claimed; the highest layer wins, then the higher weight, then the higher rating.
 */
public class ServingPolicy {
    private final CacheStore store;
    private List<AdUnit> ads = new ArrayList<AdUnit>();
    private GroupConfig groups;
    private JSONObject pacing;
    private EventChecker caps;
    private List<app.filetask.AdUnit> units = new ArrayList<app.filetask.AdUnit>();
    private final Map<String, String> servedInSession = new HashMap<String, String>();

    public ServingPolicy(CacheStore store) {
        this.store = store;
    }

    public synchronized void updateAdList(List<AdUnit> ads, GroupConfig groups, JSONObject pacing, EventChecker caps) {
        this.ads = ads != null ? new ArrayList<AdUnit>(ads) : new ArrayList<AdUnit>();
        this.groups = groups;
        this.pacing = pacing;
        this.caps = caps;
    }

    public synchronized void updateSourceConfig(List<app.filetask.AdUnit> units) {
        this.units = units != null ? units : new ArrayList<app.filetask.AdUnit>();
    }

    public synchronized void onSessionStart() {
        servedInSession.clear();
    }

    public synchronized void onSessionEnd() {
        servedInSession.clear();
    }

    /**
     * A group needs free storage unless all its ads are served without files (custom events).
     */
    public synchronized boolean requiresStorage(String groupName) {
        for (AdUnit ad : ads) {
            if (inGroup(ad, groupName) && ad.getCustomEvent() == null) {
                return true;
            }
        }
        return ads.isEmpty();
    }

    /**
     * Remembers which ad a stream request got, so the stream keeps it.
     */
    public synchronized void recordServe(long now, AdUnit ad, String key) {
        servedInSession.put(key, ad.getKey());
    }

    public synchronized AdUnit selectAd(long now, String key, String placement, int index, int userGroup, int networkType,
                                        boolean throttled, DeliveryConfig delivery, ServeParams params, List<String> tags,
                                        boolean canWait) {
        AdGroup group = groups != null ? groups.getGroupByPlacement(placement) : null;
        if (group == null) {
            return null;
        }
        String kept = servedInSession.get(key);
        Set<String> requestTags = new HashSet<String>();
        if (tags != null) {
            requestTags.addAll(tags);
        }
        long throttle = delivery != null ? delivery.getThrottle() : 0;
        AdUnit best = null;
        for (AdUnit ad : ads) {
            if (!isServable(ad, group.getName(), now, throttled ? throttle : 0, userGroup, networkType, requestTags)) {
                continue;
            }
            if (ad.getKey().equals(kept)) {
                return ad;
            }
            if (best == null || better(ad, best)) {
                best = ad;
            }
        }
        return best;
    }

    /**
     * How many ads could serve the request now, and their bytes.
     */
    public synchronized TrafficStats createServeRequest(InternalRequestInfo info, long now, int userGroup, int networkType,
                                                        DeliveryConfig delivery, ServeParams params) {
        TrafficStats stats = new TrafficStats(info != null ? info.getPlacement() : null);
        AdGroup group = groups != null && info != null ? groups.getGroupByPlacement(info.getPlacement()) : null;
        if (group != null) {
            Set<String> requestTags = new HashSet<String>();
            if (info.getTagList() != null) {
                requestTags.addAll(info.getTagList());
            }
            for (AdUnit ad : ads) {
                if (isServable(ad, group.getName(), now, 0, userGroup, networkType, requestTags)) {
                    stats.record(ad);
                }
            }
        }
        return stats;
    }

    private boolean isServable(AdUnit ad, String groupName, long now, long throttle, int userGroup, int networkType,
                               Set<String> tags) {
        return ad.getStatus() == AdUnit.AdStatus.READY
                && inGroup(ad, groupName)
                && (ad.getOwner() == null || groupName.equals(ad.getOwner().getGroup()))
                && AssetUtils.isAllowedAtTime(ad, now)
                && AssetUtils.matchesAnyTagGroup(ad.getTagGroup(), tags)
                && (caps == null || !AssetUtils.shouldSkip(ad, now, throttle, userGroup, caps, networkType));
    }

    private static boolean inGroup(AdUnit ad, String groupName) {
        for (String name : ad.getPlacementGroups()) {
            if (name.equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean better(AdUnit a, AdUnit b) {
        if (a.getLayer() != b.getLayer()) {
            return a.getLayer() > b.getLayer();
        }
        if (a.getWeight() != b.getWeight()) {
            return a.getWeight() > b.getWeight();
        }
        return a.getRating() > b.getRating();
    }
}
