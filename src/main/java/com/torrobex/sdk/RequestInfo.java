package com.torrobex.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters for one ad request. Fields start as null or -1 and stay that way until set. Getters
 * return them as they are, so callers must handle null targeting, extra and stream info.
 */
public class RequestInfo {

    /**
     * placement id.
     */
    private String placement = null;

    /**
     * extra info stored in this request.
     */
    private JSONObject localExtra = null;

    /**
     * stream helper related info.
     */
    private StreamHelperRequestInfo streamHelperRequestInfo = null;

    /**
     * targeting
     */
    private Map<String, List<CETargeting>> targeting = null;

    /**
     * Cue point time.
     */
    private long cuePointTime = -1L;

    /**
     * request timeout.
     */
    private long timeout = -1L;

    /**
     * Appends to the list for key, creating the map and the list on first use. A null key or value
     * is ignored. The same value added twice is stored twice. If the list was passed in through
     * setTargeting, it is the caller's own list that grows.
     */
    public void addTargeting(String key, CETargeting targeting) {

        if (key == null || targeting == null) {
            return;
        }

        if (this.targeting == null) {
            this.targeting = new HashMap<String, List<CETargeting>>();
        }

        List<CETargeting> list = this.targeting.get(key);
        if (list == null) {
            list = new ArrayList<CETargeting>();
            this.targeting.put(key, list);
        }

        list.add(targeting);
    }

    /**
     * Get the cue point time.
     *
     * @return the cue point time.
     */
    public long getCuePointTime() {
        return cuePointTime;
    }

    /**
     * Get the extra info stored in this request.
     *
     * @return JSON object.
     */
    public JSONObject getLocalExtra() {
        return localExtra;
    }

    /**
     * Get the placement.
     *
     * @return placement.
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * Get stream helper related info.
     *
     * @return stream helper info.
     */
    public StreamHelperRequestInfo getStreamHelperRequestInfo() {
        return streamHelperRequestInfo;
    }

    /**
     * Null until addTargeting or setTargeting has been called.
     */
    public Map<String, List<CETargeting>> getTargeting() {
        return targeting;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Set the cue point time.
     *
     * @param time cue point time.
     */
    public void setCuePointTime(long time) {
        this.cuePointTime = time;
    }

    /**
     * Set the local extra.
     *
     * @param localExtra extra info.
     */
    public void setLocalExtra(JSONObject localExtra) {
        this.localExtra = localExtra;
    }

    /**
     * Set the placement.
     *
     * @param placement the placement for this request.
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Set the stream helper request info, used for stream helper.
     *
     * @param streamHelperRequestInfo stream helper info.
     */
    public void setStreamHelperRequestInfo(
            StreamHelperRequestInfo streamHelperRequestInfo) {
        this.streamHelperRequestInfo = streamHelperRequestInfo;
    }

    /**
     * Stores the given list itself under key. A null or empty list removes the key instead, but
     * the map is still created. After such a call getTargeting returns an empty map rather than
     * null.
     */
    public void setTargeting(String key, List<CETargeting> targeting) {
        if (key == null) {
            return;
        }

        if (this.targeting == null) {
            this.targeting = new HashMap<String, List<CETargeting>>();
        }
        if (targeting != null && targeting.size() > 0) {
            this.targeting.put(key, targeting);
        }
        else {
            this.targeting.remove(key);
        }
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // Targeting, cue point and stream info are left out. A null extra prints as "{}".
        StringBuilder sb = new StringBuilder();
        sb.append("request info:");
        sb.append("placement[").append(placement).append("]");
        sb.append("localExtra[")
                .append(localExtra != null ? localExtra.toString() : "{}")
                .append("]");
        sb.append("timeout[").append(this.timeout).append("]");
        return sb.toString();
    }
}
