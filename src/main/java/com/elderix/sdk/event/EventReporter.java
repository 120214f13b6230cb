/*
 * Builds analytics events as JSON, stores them, and sends them in batches after a delay. Each
 * public report method gets a payload from newEvent, which fills in the shared fields from the
 * DataSource and the identifiers captured in initialize, then adds its own keys and passes it to
 * sendEvent. storeEvent keeps the serialized text in pendingEvents until initialize creates the
 * EventStore, and after that appends it and calls scheduleFlush. scheduleFlush posts flushTask on
 * the Handler; flushTask turns the per-placement request stats into an event and hands sendTask to
 * a single-thread executor, which sends the stored events. initialize must run before any report
 * method, because newEvent dereferences dataSource.
 */
package com.elderix.sdk.event;

import android.os.Handler;
import android.util.SparseIntArray;

import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Written unchanged into every payload; nothing in this class changes it.
     */
    private int requestFlags = 31;
    /**
     * This and the next three fields are set in initialize from getDeviceId, getCrystalId,
     * getAppVersion and getSdkVersion of the DataSource, and newEvent copies them into every
     * payload.
     */
    private String appId = null;
    private String deviceId = null;
    private String region = null;
    private int platformId = 0;

    /**
     * Keeps flushTask from being posted twice: scheduleFlush sets it and sendTask clears it, both
     * while holding this object's monitor.
     */
    private boolean pendingFlush = false;
    /**
     * Becomes true only when initialize creates the store, so scheduleFlush posts nothing before
     * then.
     */
    private boolean reportingEnabled = false;
    /**
     * Defaults to 60000 ms and is replaced from the config; a negative value turns off scheduled
     * flushing.
     */
    private long flushIntervalMs = 60*1000;

    /**
     * Video-view events with a shorter DURATION are dropped before any payload is built.
     */
    private long minVideoDurationMs = 3000L;

    private EventStore eventStore = null;
    private ExecutorService executor = null;
    /**
     * Holds serialized events while eventStore is null; flushPending drains it once the store
     * exists.
     */
    private List<String> pendingEvents = null;

    private Handler handler = null;

    private DataSource dataSource = null;

    /**
     * When true, storeEvent discards every event, including ones that would otherwise be buffered.
     */
    private boolean disabled = false;
    /**
     * Set by pause; while true, sendTask skips sending, but events are still stored and stay in
     * the store.
     */
    private boolean suspended = false;

    /**
     * Filled once from dataSource.getHeaders on the first send that is not suspended; later
     * changes to the headers are not picked up.
     */
    private Map<String, String> extraParams = null;

    /**
     * Keyed by placement; recordRequest fills it and flushRequestStats empties it.
     */
    private Map<String, RequestStats> requestStats = null;

    public EventReporter() {
        pendingEvents = new LinkedList<String>();
        requestStats = new HashMap<String, RequestStats>();
    }

    /**
     * Test info is included only when test mode is on and is null otherwise. Every DataSource
     * getter is called again on each event, so network type, time and consent reflect the moment
     * of the report.
     */
    private EventPayload newEvent(EventType type, EventCategory category) {

        return new EventPayload(
                this.appId,
                this.requestFlags,
                EventType.toWireName(type),
                this.dataSource.getNetworkType(),
                this.dataSource.getCurrentTime(),
                category,
                this.deviceId,
                this.dataSource.getGeoId(),
                this.dataSource.getAudienceTags(),
                this.region,
                this.platformId,
                this.dataSource.isTestMode(),
                this.dataSource.isTestMode() ? this.dataSource.getTestInfo() : null,
                this.dataSource.getAdvertisingId(),
                this.dataSource.getUserGroup(),
                this.dataSource.isGdprEnabled(),
                this.dataSource.getConsentString(),
                this.dataSource.getPurposeIds());
    }

    /**
     * A null result from toJson drops the event without logging anything.
     */
    private void sendEvent(EventPayload payload) {
        JSONObject json = payload.toJson();

        if (json != null) {
            this.storeEvent(json.toString());
        }
    }

    /**
     * The AUDIENCE_TAGS key is added only when requestInfo is present and its tag list is
     * non-empty; otherwise the payload is left as it was.
     */
    private void addAudienceTags(EventPayload payload, InternalRequestInfo requestInfo) throws JSONException {

        if (requestInfo != null) {
            List<String> tags = requestInfo.getTagList();

            if (tags != null && tags.size() > 0) {
                payload.put(EventKey.AUDIENCE_TAGS, new JSONArray(tags));
            }
        }
    }

    // Events are queued in memory until the event store has been created.
    private void storeEvent(String json) {
        // Uses the same monitor as scheduleFlush and flushPending, so the choice between buffering
        // and appending cannot interleave with initialize draining the buffer.
        synchronized (this) {
            if (json != null && !this.disabled) {
                if (this.eventStore == null) {
                    this.pendingEvents.add(json);
                } else {
                    // If append fails, the exception is logged and that event is lost; it is not
                    // put back into the buffer.
                    try {
                        this.eventStore.append(json);
                        this.scheduleFlush();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Called only from initialize, right after the store is created. A failure on one buffered
     * event is logged and the loop moves on, and the buffer is cleared at the end either way.
     */
    private void flushPending() {
        synchronized (this) {
            if (this.pendingEvents.size() == 0) {
                return;
            }

            for (String s : this.pendingEvents) {
                try {
                    this.eventStore.append(s);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            this.scheduleFlush();

            this.pendingEvents.clear();
        }
    }

    /**
     * Merges every placement's counts into a single AD_REQUEST event. For example, placements "a"
     * and "b" give REQUESTS {"a":{...},"b":{...}}. HashMap iteration order is unspecified, so
     * which placement supplies the scalar fields is not predictable.
     */
    private void flushRequestStats() {
        if (this.requestStats.size() == 0) {
            return;
        }

        try {
            JSONObject requests = new JSONObject();
            JSONObject results = new JSONObject();

            long elapsedTime = 0;
            int serialNo = -1;
            String appSession = null;
            long appReqToken = 0;
            int seqNo = 0;
            int adBreakType = 0;
            long adBreakValue = 0;
            // The -1 default means CUE_POINT_VALUE is left out when no placement overrides it.
            long cuePointValue = -1;
            InternalRequestInfo requestInfo = null;

            // Scalar fields are taken from the last placement visited.
            for (String placement : this.requestStats.keySet()) {
                RequestStats placementRequestStats = this.requestStats.get(placement);

                // A null from either getter removes the placement's mapping under org.json put
                // semantics, so placements with no entries do not appear.
                requests.put(placement, placementRequestStats.getRequestsJson());
                results.put(placement, placementRequestStats.getResultsJson());

                elapsedTime = placementRequestStats.getElapsedTime();
                serialNo = placementRequestStats.getSerialNo();
                appSession = placementRequestStats.getAppSession();
                appReqToken = placementRequestStats.getAppReqToken();
                seqNo = placementRequestStats.getSeqNo();

                adBreakType = placementRequestStats.getAdBreakType();
                adBreakValue = placementRequestStats.getAdBreakValue();
                cuePointValue = placementRequestStats.getCuePointValue();
                requestInfo = placementRequestStats.requestInfo;
            }

            // The stats are cleared before the payload is built, so if a later step throws, the
            // counts are logged and discarded rather than kept for the next flush.
            this.requestStats.clear();

            EventPayload payload = this.newEvent(EventType.AD_REQUEST, EventCategory.ADREQ)
                    .put(EventKey.REQUESTS, requests)
                    .put(EventKey.RESULTS, results)
                    .put(EventKey.ELAPSED_TIME, elapsedTime)
                    .put(EventKey.SERIAL_NO, serialNo)
                    .put(EventKey.APP_SESSION, appSession)
                    .put(EventKey.APP_REQ_TOKEN, appReqToken)
                    .put(EventKey.SEQ_NO, seqNo)
                    .put(EventKey.AD_BREAK_TYPE, adBreakType);

            // Only negative values are left out; for example, adBreakValue -1 omits the key, while
            // 0 is sent.
            if (adBreakValue > -1) {
                payload.put(EventKey.AD_BREAK_VALUE, adBreakValue);
            }
            if (cuePointValue > -1) {
                payload.put(EventKey.CUE_POINT_VALUE, cuePointValue);
            }
            this.addAudienceTags(payload, requestInfo);

            this.sendEvent(payload);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs on the Handler's thread, so request stats are folded into an event there, and the
     * network work then moves to the executor thread.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            try {
                flushRequestStats();

                executor.execute(sendTask);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Runs on the executor thread. If sendEvents throws, pendingContinue stays false, so no
     * follow-up flush is scheduled.
     */
    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            boolean pendingContinue = false;

            try {
                synchronized (EventReporter.this) {
                    // Cleared before sending, so events stored while this send is in progress can
                    // schedule the next flush instead of being skipped.
                    pendingFlush = false;
                }

                if (!suspended) {
                    if (extraParams == null) {
                        extraParams = dataSource.getHeaders();
                        eventStore.setExtraParams(extraParams);
                    }

                    pendingContinue = eventStore.sendEvents();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                // A follow-up flush is scheduled only when getReportMode() returns 1 and
                // sendEvents returned true. Otherwise, remaining events wait for the next stored
                // event or for a call to resume.
                if (dataSource.getReportMode() == 1 && pendingContinue) {
                    scheduleFlush();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Returns without posting until initialize has run, while a flush is already pending, or when
     * the interval is negative. For example, with 60000 ms, the first event posts flushTask, and
     * further events within that minute do not add another post.
     */
    private synchronized void scheduleFlush() {
        if (!this.reportingEnabled || this.pendingFlush || this.handler == null || this.flushTask == null
                || this.flushIntervalMs < 0) {
            return;
        }

        this.pendingFlush = true;

        this.handler.postDelayed(this.flushTask, this.flushIntervalMs);
    }

    /**
     * Schedules a flush so that events stored while paused go out without waiting for a new event.
     */
    public void resume() {
        this.suspended = false;

        this.scheduleFlush();
    }

    public void pause() {
        this.suspended = true;
    }

    /**
     * A devLevel of -1 leaves DEVICE_LEVEL out of the event.
     */
    public void reportOpen(int devLevel) {
        try {
            EventPayload event = this.newEvent(EventType.OPEN, EventCategory.APP);

            if (devLevel != -1) {
                event.put(EventKey.DEVICE_LEVEL, devLevel);
            }
            event.put(EventKey.NO_RETARGETING, this.dataSource.isNoRetargeting());

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * adBreaksJson must parse as a JSON array; if it does not, the JSONException is logged and no
     * event is sent. A contentTotalDuration of -1 or less omits CONTENT_TOTAL_DURATION.
     */
    public void reportAppRequest(String placement, long appReqToken, String adBreaksJson, long contentTotalDuration,
                                 int code, InternalRequestInfo requestInfo) {
        try {
            EventPayload payload = this.newEvent(EventType.APP_REQUEST, EventCategory.ADREQ)
                    .put(EventKey.PLACEMENT, placement)
                    .put(EventKey.APP_REQ_TOKEN, appReqToken)
                    .put(EventKey.AD_BREAKS, new JSONArray(adBreaksJson))
                    .put(EventKey.CODE, code);

            if (contentTotalDuration > -1) {
                payload.put(EventKey.CONTENT_TOTAL_DURATION, contentTotalDuration);
            }
            this.addAudienceTags(payload, requestInfo);

            this.sendEvent(payload);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * One payload object is reused for every entry, and each sendEvent serializes a snapshot of
     * it, so one event is sent per entry. PLACEMENT and COUNT are overwritten each time, but a tag
     * list added for one entry stays in the payload for later entries that carry none. An
     * exception stops the remaining entries.
     */
    public void reportPreload(InternalRequestInfo[] requestInfos) {
        try {
            EventPayload payload = this.newEvent(EventType.PRELOAD, EventCategory.ADREQ);
            String placement = null;
            for (InternalRequestInfo requestInfo : requestInfos) {
                placement = requestInfo.getPlacement();

                payload.put(EventKey.PLACEMENT, placement);
                payload.put(EventKey.COUNT, requestInfo.getPreloadCount());
                this.addAudienceTags(payload, requestInfo);

                this.sendEvent(payload);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportClose(int duration) {
        try {
            EventPayload event = this.newEvent(EventType.CLOSE, EventCategory.APP)
                    .put(EventKey.DURATION, duration);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportBackgroundFetch(String storage, int storageNum, int isPermit) {
        try {
            EventPayload event = this.newEvent(EventType.BACKGROUND_FETCH, EventCategory.APP);
            event.put(EventKey.BATTERY_STATUS, storage);
            event.put(EventKey.BATTERY_LEVEL, storageNum);
            event.put(EventKey.REMAINING_SPACE, isPermit);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the same fields as reportUpgrade; only the event type differs.
     */
    public void reportRegister(String osVersion, String model, String manufacturer, String appVersion,
                               int sdkVersion, int devLevel, String carrier) {
        try {
            EventPayload event = this.newEvent(EventType.REGISTER, EventCategory.APP)
                    .put(EventKey.OS_VERSION, osVersion)
                    .put(EventKey.DEVICE_MODEL, model)
                    .put(EventKey.MANUFACTURER, manufacturer)
                    .put(EventKey.APP_VERSION, appVersion)
                    .put(EventKey.SDK_VERSION, sdkVersion)
                    .put(EventKey.CARRIER, carrier);

            if (devLevel != -1) {
                event.put(EventKey.DEVICE_LEVEL, devLevel);
            }

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportUpgrade(String osVersion, String model, String manufacturer, String appVersion,
                              int sdkVersion, int devLevel, String carrier) {
        try {
            EventPayload event = this.newEvent(EventType.UPGRADE, EventCategory.APP)
                    .put(EventKey.OS_VERSION, osVersion)
                    .put(EventKey.DEVICE_MODEL, model)
                    .put(EventKey.MANUFACTURER, manufacturer)
                    .put(EventKey.APP_VERSION, appVersion)
                    .put(EventKey.SDK_VERSION, sdkVersion)
                    .put(EventKey.CARRIER, carrier);

            if (devLevel != -1) {
                event.put(EventKey.DEVICE_LEVEL, devLevel);
            }

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportError(String reason, String message, List<String> stack) {
        try {
            EventPayload event = this.newEvent(EventType.ERROR, EventCategory.APP)
                    .put(EventKey.ERROR_REASON, reason)
                    .put(EventKey.ERROR_MESSAGE, message)
                    .put(EventKey.ERROR_STACK, new JSONArray(stack));

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportTraffic(JSONObject props) {
        try {
            EventPayload event = this.newEvent(EventType.TRAFFIC, EventCategory.APP)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * The caller's props are attached as they are, and the category is fixed by the method: the
     * NETWORK and AD variants of the same type are separate events.
     */
    public void reportNetworkEvent(EventType eventType, JSONObject props) {
        try {
            EventPayload event = this.newEvent(eventType, EventCategory.NETWORK)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportFetch(JSONObject props) {
        try {
            EventPayload event = this.newEvent(EventType.FETCH, EventCategory.NETWORK)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportAdEvent(EventType eventType, JSONObject props) {
        try {
            EventPayload event = this.newEvent(eventType, EventCategory.AD)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportAdFetch(JSONObject props) {
        try {
            EventPayload event = this.newEvent(EventType.FETCH, EventCategory.AD)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportNetworkRemove(JSONObject props) {
        try {
            EventPayload event = this.newEvent(EventType.REMOVE, EventCategory.NETWORK)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportAdRemoved(int duration, int totalDur, long fileSize, String errorCode, int prefetch) {
        try {
            EventPayload event = this.newEvent(EventType.REMOVE, EventCategory.AD)
                    .put(EventKey.ITEM_ID, duration)
                    .put(EventKey.IMPRESSIONS, totalDur)
                    .put(EventKey.TOTAL_FILE_SIZE, fileSize)
                    .put(EventKey.CREATIVE_ID, errorCode)
                    .put(EventKey.AD_VERSION, prefetch);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportNetworkVideoView(JSONObject props) {
        // optInt returns 0 when DURATION is missing, so such events are dropped whenever the
        // minimum is positive. For example, 2500 with the default 3000 returns here.
        if (props.optInt(EventKey.getKey(EventKey.DURATION)) < this.minVideoDurationMs) {
            return;
        }

        try {
            EventPayload event = this.newEvent(EventType.VIDEO_VIEW, EventCategory.NETWORK)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportAdVideoView(JSONObject props) {
        if (props.optInt(EventKey.getKey(EventKey.DURATION)) < this.minVideoDurationMs) {
            return;
        }

        try {
            EventPayload event = this.newEvent(EventType.VIDEO_VIEW, EventCategory.AD)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void reportAdRequest(JSONObject props) {
        try {
            EventPayload event = this.newEvent(EventType.AD_REQUEST, EventCategory.NETWORK)
                    .setProps(props);

            this.sendEvent(event);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * The DataSource and the four identifiers are replaced on every call. The store, handler,
     * interval and executor are set only on the first call with a non-null config; until then,
     * events stay buffered in memory.
     */
    public void initialize(Handler handler, ServingConfig config, File eventDir, DataSource dataSource, boolean disabled) {
        this.dataSource = dataSource;

        this.appId = this.dataSource.getDeviceId();
        this.deviceId = this.dataSource.getCrystalId();
        this.region = this.dataSource.getAppVersion();
        this.platformId = this.dataSource.getSdkVersion();
        this.disabled = disabled;

        if (this.eventStore == null && config != null) {
            this.handler = handler;

            this.flushIntervalMs = config.getFlushIntervalMs();
            this.minVideoDurationMs = config.getMinVideoDurationMs();
            this.eventStore = new EventStore(eventDir, config.getMaxStoredEvents());
            this.executor = Executors.newSingleThreadExecutor();

            // This must be set before flushPending runs, or the scheduleFlush call inside it would
            // return without posting.
            this.reportingEnabled = true;

            this.flushPending();
        }
    }

    /**
     * flushRequestStats runs right after the request is added, so the map normally holds only this
     * request. Each call therefore yields its own AD_REQUEST event with one identifier under its
     * reqSource and a count of 1 for its type.
     */
    public void recordRequest(String placement, String iaid, int reqSource, int type, long elapsed, int serialNo,
                              String appSession, long appReqToken, int seqNo, int adBreakType, long adBreakValue,
                              InternalRequestInfo requestInfo) {
        RequestStats stats = this.requestStats.get(placement);

        if (stats == null) {
            this.requestStats.put(placement, new RequestStats());
            stats = this.requestStats.get(placement);
        }

        stats.addRequest(reqSource, iaid, type, elapsed, serialNo, appSession, appReqToken, seqNo, adBreakType,
                adBreakValue, requestInfo);

        this.flushRequestStats();

        this.scheduleFlush();
    }

    /**
     * Accumulates one placement's requests: identifiers grouped by reqSource and result counts
     * grouped by type. The scalar fields keep the value from the last addRequest call.
     */
    private class RequestStats {
        private Map<Integer, JSONArray> requestsByType = null;
        private SparseIntArray resultsByType = null;
        private long elapsedTime = 0;
        private int serialNo = -1;
        private String appSession = null;
        private long appReqToken = 0;
        private int seqNo = 0;
        private int adBreakType = 0;
        private long adBreakValue = 0;
        private long cuePointValue = -1;
        private InternalRequestInfo requestInfo = null;

        public RequestStats() {
            // The TreeMap makes getRequestsJson visit reqSource keys in ascending numeric order.
            this.requestsByType = new TreeMap<Integer, JSONArray>();
            this.resultsByType = new SparseIntArray();
        }

        /**
         * Returns null when nothing was added or when building the object fails.
         */
        public JSONObject getRequestsJson() {
            if (this.requestsByType.size() > 0) {
                try {
                    JSONObject requests = new JSONObject();
                    for (Integer i : this.requestsByType.keySet())
                        requests.put(String.valueOf(i), this.requestsByType.get(i));

                    return requests;
                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }

        public void addRequest(int reqSource, String iaid, int type, long elapsedTime, int serialNo,
                               String appSession, long appReqToken, int seqNo, int adBreakType, long adBreakValue,
                               InternalRequestInfo requestInfo) {
            // Identifiers accumulate per reqSource; for example, adding "x" and then "y" with
            // reqSource 2 gives {"2":["x","y"]}.
            JSONArray ary = this.requestsByType.get(reqSource);
            if (ary == null) {
                ary = new JSONArray();
                this.requestsByType.put(reqSource, ary);
            }

            ary.put(iaid);
            this.elapsedTime = elapsedTime;
            this.serialNo = serialNo;
            this.appSession = appSession;
            this.appReqToken = appReqToken;
            this.seqNo = seqNo;
            this.adBreakType = adBreakType;
            this.adBreakValue = adBreakValue;
            // requestInfo is dereferenced here, so recordRequest needs a non-null requestInfo,
            // unlike addAudienceTags, which accepts null.
            this.cuePointValue = requestInfo.getCuePointTime();

            // SparseIntArray.get returns 0 for an absent key, so the first occurrence of a type
            // stores 1. For example, types 1, 1, 3 give {1:2, 3:1}.
            this.resultsByType.put(type, (this.resultsByType.get(type) + 1));
            this.requestInfo = requestInfo;
        }

        public JSONObject getResultsJson() {
            if (this.resultsByType.size() > 0) {
                try {
                    JSONObject results = new JSONObject();

                    // keyAt and valueAt walk the entries in ascending key order.
                    for (int i = 0; i < this.resultsByType.size(); i++)
                        results.put(String.valueOf(this.resultsByType.keyAt(i)), this.resultsByType.valueAt(i));

                    return results;
                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }

        public long getElapsedTime() {
            return this.elapsedTime;
        }

        public int getSerialNo() {
            return this.serialNo;
        }

        public String getAppSession() {
            return this.appSession;
        }

        public long getAppReqToken() {
            return this.appReqToken;
        }

        public int getSeqNo() {
            return this.seqNo;
        }

        public int getAdBreakType() {
            return this.adBreakType;
        }

        public long getAdBreakValue() {
            return this.adBreakValue;
        }

        public long getCuePointValue() {
            return this.cuePointValue;
        }
    }
}
