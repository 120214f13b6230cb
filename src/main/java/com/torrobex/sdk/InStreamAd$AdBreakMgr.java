/*
 * Holds the mutable state of the current ad break, which InStreamAd$2 reads and writes as ad
 * events arrive: the break and its cue point, the loaded view, the campaign and its play count,
 * maxAd, the time budget and the time left in the ad video. Numeric fields use -1 for unset and
 * object fields use null. reset() restores exactly the state the constructor sets.
 */
package com.torrobex.sdk;

import android.view.View;

class AdBreakMgr {

    private com.torrobex.sdk.CEAdBreak adBreak;
    private long cuePointValue;
    /**
     * Time budget for the break. -1 means unset, and type 2 progress loads it from the break only
     * in that case.
     */
    private long duration;
    final InStreamAd inStreamAd;
    /**
     * Time left in the current ad video. -1 makes the next type 2 progress event take the video's
     * total as its baseline.
     */
    private long progressTime;
    private int maxAd;
    private int playCount;
    private View view;
    private String campaignId;
    /**
     * The setters for both flags only turn them on; only reset() turns them off.
     */
    private boolean nonSkippableShown;
    private boolean contentPaused;

    AdBreakMgr(InStreamAd inStreamAd) {
        this.inStreamAd = inStreamAd;
        this.adBreak = null;
        this.view = null;
        this.cuePointValue = -1;
        this.playCount = -1;
        this.maxAd = -1;
        this.duration = -1;
        this.progressTime = -1;
        this.campaignId = null;
        this.nonSkippableShown = false;
        this.contentPaused = false;
    }

    com.torrobex.sdk.CEAdBreak getAdBreak() {
        return this.adBreak;
    }

    String getCampaignId() {
        return this.campaignId;
    }

    long getCuePointValue() {
        return this.cuePointValue;
    }

    long getDuration() {
        return this.duration;
    }

    int getMaxAd() {
        return this.maxAd;
    }

    int getPlayCount() {
        return this.playCount;
    }

    long getProgressTime() {
        return this.progressTime;
    }

    View getView() {
        return this.view;
    }

    boolean isContentPaused() {
        return this.contentPaused;
    }

    boolean isNonSkippableShown() {
        return this.nonSkippableShown;
    }

    /**
     * Must clear every field the constructor sets, since the progress logic checks for these -1
     * and null markers.
     */
    void reset() {
        this.adBreak = null;
        this.view = null;
        this.cuePointValue = -1;
        this.playCount = -1;
        this.maxAd = -1;
        this.duration = -1;
        this.progressTime = -1;
        this.campaignId = null;
        this.nonSkippableShown = false;
        this.contentPaused = false;
    }

    void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    void setContentPaused() {
        this.contentPaused = true;
    }

    void setCuePointValue(long cuePointValue) {
        this.cuePointValue = cuePointValue;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void setMaxAd(int maxAd) {
        this.maxAd = maxAd;
    }

    void setNonSkippableShown() {
        this.nonSkippableShown = true;
    }

    void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    void setProgressTime(long progressTime) {
        this.progressTime = progressTime;
    }

    void setView(View view) {
        this.view = view;
    }

    void setAdBreak(com.torrobex.sdk.CEAdBreak adBreak) {
        this.adBreak = adBreak;
    }
}
