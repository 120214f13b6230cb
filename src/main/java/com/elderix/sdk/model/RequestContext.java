/*
 * Carries the mutable state of one ad request: timing, retry counters, the adapter AdUnit, url,
 * payload and loaded flag, plus the placement, index, serve parameters and preload count. Nothing
 * is validated or derived here; each getter returns exactly what its setter stored.
 */
package com.elderix.sdk.model;

import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.AdUnit;
import app.filetask.ServeParams;

public class RequestContext {
    /**
     * Separate from placement below; the two are set and read independently.
     */
    private String placementId = null;
    /**
     * Both times start at 0 and stay there unless set; their unit is whatever callers store.
     */
    private long startTime;
    private long endTime;
    private InternalRequestInfo requestInfo;
    private AdUnit adapter;
    private String url;
    /**
     * retryCount and maxRetries are only stored; nothing here compares them, so any retry limit is
     * up to callers.
     */
    private int retryCount;
    private int maxRetries;
    /**
     * Held as Object, so readers must cast it to the type the writer stored.
     */
    private Object payload;
    private boolean loaded;
    /**
     * The placement asked for, its index, the serve parameters, and how many ads a preload asks
     * for (-1 for a serve request).
     */
    private String placement;
    private int index;
    private ServeParams serveParams;
    /**
     * Defaults to 0, not -1, so a serve request must set -1 explicitly to be told apart from a
     * preload.
     */
    private int preloadCount;

    public String getPlacementId() {
        return placementId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRequestInfo(InternalRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public void setAdapter(AdUnit adapter) {
        this.adapter = adapter;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getPayload() {
        return payload;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public InternalRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public AdUnit getAdapter() {
        return adapter;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isLoaded() {
        return loaded;
    }


    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ServeParams getServeParams() {
        return serveParams;
    }

    public void setServeParams(ServeParams serveParams) {
        this.serveParams = serveParams;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }
}
