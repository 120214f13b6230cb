/*
 * Represents one ad choice during selection: the AdUnit it was built from, plus a weight,
 * placement id, cache entry, ready flag and score that callers set later. Each constructor fills
 * only one of source or adapter, and neither has a setter. So a candidate answers from the unit it
 * was built with, or gives 0 and empty values if that unit is null.
 */
package com.elderix.sdk.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps either a model AdUnit (source) or an app.filetask.AdUnit (adapter). The getters prefer source when
 * both are set and fall back to 0 or an empty value when neither is.
 */
public class AdCandidate {
    private app.filetask.AdUnit adapter = null;
    private AdUnit source = null;
    /**
     * Stays 1.0 for source-backed candidates, because only the adapter constructor sets it.
     */
    private double weight = 1.0d;
    private String placementId = null;
    /**
     * Only its key is used here, in toString, and a null entry prints as an empty key.
     */
    private CacheEntry entry = null;
    private boolean ready = false;
    private double score = 0.0d;

    public double getScore() {
        return score;
    }

    public AdCandidate(AdUnit source) {
        this.source = source;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setEntry(CacheEntry entry) {
        this.entry = entry;
    }

    public AdCandidate(app.filetask.AdUnit adapter, double weight) {
        this.adapter = adapter;
        this.weight = weight;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public int getPriority() {
        return 0;
    }

    public AdUnit getSource() {
        return source;
    }

    public app.filetask.AdUnit getAdapter() {
        return adapter;
    }

    public int getId() {
        if (source != null) {
            return source.getId();
        } else if (adapter != null) {
            return adapter.getId();
        }

        return 0;
    }

    public float getRating() {
        if (source != null) {
            return source.getRating();
        } else if (adapter != null) {
            // The int cast drops any fractional part of the adapter's rating, while a source
            // rating keeps its fraction.
            return (int) adapter.getRating();
        }

        return 0.0f;
    }

    public int getLimit() {
        if (source != null) {
            // For source-backed candidates the limit is the unit's remaining impressions, not its
            // custom limit.
            return source.getRemainingImpressions();
        } else if (adapter != null) {
            return adapter.getLimit();
        }

        return 0;
    }

    public long getTimestamp() {
        if (source != null) {
            // Adapter-backed candidates always report 0.
            return source.getTimestamp();
        }

        return 0;
    }

    public Set<String> getTagSet() {
        // A unit whose tag info is null falls through to the next case, which ends in a new empty
        // set.
        if (source != null && source.getTagInfo() != null) {
            return source.getTagInfo().getTags();
        } else if (adapter != null && adapter.getTagInfo() != null) {
            return adapter.getTagInfo().getTags();
        }

        return new HashSet<String>();
    }

    @Override
    public String toString() {
        // Prefers the custom limit unless it is -1. For example, custom limit 5 with entry key k
        // prints [k][5], while custom -1 with 3 remaining impressions and no entry prints [][3].
        int limit = 0;

        if (source != null) {
            if (source.getCustomLimit() != -1) {
                limit = source.getCustomLimit();
            } else {
                limit = source.getRemainingImpressions();
            }
        } else if (adapter != null) {
            limit = adapter.getLimit();
        }

        return "[" + (entry != null ? entry.getKey() : "") + "][" + limit + "]";
    }
}
