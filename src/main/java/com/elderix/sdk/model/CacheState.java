/*
 * Bundles the state of one cache fill so it can be passed around as a unit: the cache entry being
 * filled, the request info, a count, a download callback and the candidate queues. Each field
 * stays null or 0 until its setter is called.
 */
package com.elderix.sdk.model;

import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.DownloadCallback;

import java.util.PriorityQueue;
import java.util.TreeMap;

public class CacheState {
    private int count;
    private CacheEntry cache;
    private InternalRequestInfo requestInfo;
    /**
     * TreeMap iterates keys in ascending order. AdCandidate does not implement Comparable, so each
     * PriorityQueue must be built with a comparator to order its candidates.
     */
    private TreeMap<Integer, PriorityQueue<AdCandidate>> queues;
    private DownloadCallback adapter;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCache(CacheEntry cache) {
        this.cache = cache;
    }

    public void setRequestInfo(InternalRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public void setAdapter(DownloadCallback adapter) {
        this.adapter = adapter;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it show through here.
     */
    public void setQueues(TreeMap<Integer, PriorityQueue<AdCandidate>> queues) {
        this.queues = queues;
    }

    public CacheEntry getCache() {
        return cache;
    }

    public InternalRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public TreeMap<Integer, PriorityQueue<AdCandidate>> getQueues() {
        return queues;
    }

    public DownloadCallback getAdapter() {
        return adapter;
    }
}
