/*
 * Routes ad-side scheduler messages, chosen by the "type" ordinal in each message Bundle, to
 * handlers that report requests, events, fetches and video views to sdk.getSessionManager().
 * handle() catches any Throwable from these handlers and passes it to ErrorReporter. Ad requests
 * are also counted per placement group in pendingCounts, using the placement-to-group names cached
 * in placementGroups. A delayed runnable swaps that map out and gives the counts to eventSender.
 * Impressions queue a PRELOAD event for the same placement on sdk.getEventBus(), and clicks may be
 * handed to the host delegate's shouldOverrideUrlLoading. Ad events, video views and TRIGGER_EVENT
 * messages end in notifyResponse(), which attaches a TrackingContext to the message's Action,
 * unless a click is overridden.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.scheduler.EventDispatcher;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.elderix.sdk.event.AdStatJson;
import com.elderix.sdk.event.EventKey;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.model.GroupConfig;
import com.torrobex.sdk.InternalRequestInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles ad-side scheduler messages. Each message Bundle carries an int "type" that is an ordinal
 * of EventDispatcher.EventType. The shared counts and the cached group names live here.
 */
public class AdEventDispatcher implements EventScheduler.EventCallback {
    /**
     * Delay in milliseconds (60 seconds) between the first counted request of a window and the
     * hand-over of pendingCounts to eventSender.
     */
    private final long flushDelayMs = 60000;
    private final long refreshDelayMs = 10000;

    private EventScheduler sdk = null;
    private DataSource adConfig = null;
    private com.elderix.sdk.cache.CacheStore eventSender = null;
    /**
     * Maps a group name to the number of requests counted since the last flush. Each flush
     * replaces it with a new map rather than clearing it, and after construction it is read and
     * written only inside synchronized(this) blocks.
     */
    private Map<String, Integer> pendingCounts = null;
    /**
     * Cache of placement to group name, filled on first lookup and not removed from anywhere in
     * this class. Placements without a group are not stored, so they are looked up again on each
     * request.
     */
    private Map<String, String> placementGroups = null;
    /**
     * Set when a delayed task is posted and cleared by that task when it runs, so further messages
     * during the wait post no second task.
     */
    private boolean refreshScheduled = false;
    private boolean flushScheduled = false;
    private Object lock = null;
    private ConcurrentHashMap<String, Boolean> flags = null;

    public AdEventDispatcher(EventScheduler sdk, com.elderix.sdk.cache.CacheStore eventSender, DataSource adConfig) {
        this.sdk = sdk;
        this.eventSender = eventSender;
        this.adConfig = adConfig;
        pendingCounts = new HashMap<String, Integer>();
        placementGroups = new HashMap<String, String>();
        lock = new Object();
        flags = new ConcurrentHashMap<String, Boolean>();
    }

    /**
     * Collapses a burst of AD_REMOVE messages into a single sdk.getDataProvider().trimCache() call, made 10 seconds
     * after the first message. Messages that arrive while the flag is set add nothing.
     */
    private void scheduleRefresh(Bundle data) {
        if (!refreshScheduled) {
            refreshScheduled = true;
            sdk.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sdk.getDataProvider().trimCache();
                    // Cleared after the trim, so AD_REMOVE messages that arrive during the wait
                    // are covered by this one trim, and a later one starts a new 10-second wait.
                    refreshScheduled = false;
                }
            }, refreshDelayMs);
        }
    }

    // Video and VAST tracking events are not sent to the session tracker here.
    private boolean shouldTrack(EventType evt) {
        switch(evt) {
        case CLICK_TRACKING:
        case START:
        case FIRST_QUARTILE:
        case MIDPOINT:
        case THIRD_QUARTILE:
        case COMPLETE:
        case SKIP:
        case REWIND:
        case PROGRESS:
        case PAUSE:
        case RESUME:
        case AD_ERROR:
        case VAST_ERROR:
            return false;
        // IMPRESSION, CLICK and every other type not listed above fall through to here and are
        // tracked.
        default:
            return true;
        }
    }

    /**
     * Missing Bundle keys come back as 0, 0L or null, so absent request fields reach recordRequest
     * as those defaults.
     */
    private void handleAdRequest(Bundle data) {
        final String placement = data.getString("placement");
        final InternalRequestInfo requestInfo = data.getParcelable("request_info");

        sdk.getSessionManager().recordRequest(placement,
                data.getString("token"),
                data.getInt("place"),
                data.getInt("result"),
                data.getLong("elapsed_time"),
                data.getInt("serial_no"),
                data.getString("app_session"),
                data.getLong("app_req_token"),
                data.getInt("seq_no"),
                data.getInt("ad_break_type"),
                data.getLong("ad_break_value"),
                requestInfo);

        // Runs only if the report above returned normally. If it throws, the exception reaches handle()
        // and this request is not counted.
        countPlacement(placement);
    }

    // Counts requests per placement group and hands the counts over after a delay.
    private void countPlacement(final String placement) {
        // Without a group config the method returns before both counting and flush scheduling.
        GroupConfig groupConfig = eventSender.getGroupConfig();
        if (groupConfig == null)
            return;

        // Checking the cache first means getGroupByPlacement runs only once for each placement
        // that has a group.
        if (!placementGroups.containsKey(placement)) {
            com.elderix.sdk.model.AdGroup group = groupConfig.getGroupByPlacement(placement);
            if (group != null)
                placementGroups.put(placement, group.getName());
        }

        String groupName = placementGroups.get(placement);
        if (groupName != null) {
            synchronized (this) {
                // A group's first request in a window stores 0 before the increment, so two
                // requests for placements in group G leave pendingCounts as {G=2}.
                if (!pendingCounts.containsKey(groupName)) {
                    pendingCounts.put(groupName, 0);
                }
                pendingCounts.put(groupName, pendingCounts.get(groupName) + 1);
            }
        }

        // The flush is scheduled even when this placement had no group, so it can hand over a map
        // holding only other groups' counts, or an empty one.
        if (!flushScheduled) {
            flushScheduled = true;
            sdk.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, Integer> savedCount = null;

                    synchronized (AdEventDispatcher.this) {
                        // Swapping in a fresh map under the monitor means requests counted during
                        // the hand-over land in the next window rather than in the map being given
                        // away.
                        savedCount = pendingCounts;
                        pendingCounts = new HashMap<String, Integer>();
                    }

                    // The swapped-out map is dropped whatever addRequestCounts returns; the counts are
                    // saved only when it took them.
                    if (eventSender.addRequestCounts(savedCount)) {
                        eventSender.saveRequestCounts();
                    }

                    // Cleared only after the hand-over, so the next counted request starts a new
                    // 60-second window.
                    flushScheduled = false;
                }
            }, flushDelayMs);
        }
    }

    /**
     * Unlike handleAdRequest, failures here are logged and swallowed, so they never reach
     * handle()'s ErrorReporter.
     */
    private void handleAppRequest(Bundle data) {
        try {
            sdk.getSessionManager().reportAppRequest(data.getString("placement"),
                    data.getLong("app_req_token"),
                    data.getString("ad_breaks"),
                    data.getLong("ctd"),
                    data.getInt("code"),
                    (InternalRequestInfo) data.getParcelable("request_info"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void handleNetworkRequest(Bundle data) {
        // The request properties arrive as a JSON string under "props". A missing key logs an
        // error, and a malformed string is logged as an exception.
        if (data.containsKey("props")) {
            try {
                JSONObject rslt = new JSONObject(data.getString("props"));
                sdk.getSessionManager().reportAdRequest(rslt);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else {
            Logger.logError("Ad network request send tracking error");
        }
    }

    private void handleFlyingRequest(Bundle data) {
        Parcelable[] parc = data.getParcelableArray("request_info");
        // The cast needs the stored array to be an InternalRequestInfo[] at runtime. Any other
        // array type throws ClassCastException, which handle() reports; a missing key passes null.
        sdk.getTaskQueue().handleRequests((InternalRequestInfo[])parc);
    }

    private void handleAdEvent(Bundle data) {
        // ad_event_type is an ordinal of the event EventType, a different enum from the
        // EventDispatcher.EventType used for the message type. An out-of-range value throws, and
        // handle() reports it.
        EventType type = EventType.values()[data.getInt("ad_event_type")];
        final String campaignId = data.getString("campaign_id");
        final Action response = (Action) data.getParcelable("response");
        final String placement = data.getString("placement");
        final String trackingSource = data.getString("tracking_source");
        final boolean canTracking;
        JSONObject rest = null;

        // A missing can_tracking key allows tracking. When the key is present, only the value 1
        // allows it.
        if (data.containsKey("can_tracking")) {
            canTracking = (data.getInt("can_tracking") == 1);
        }
        else {
            canTracking = true;
        }

        // rest keeps the JSON built for reporting, which the IMPRESSION branch reads for audience
        // tags. It stays null when tracking is skipped or neither fromBundle call returns.
        if (canTracking && shouldTrack(type)) {
            try {
                rest = AdStatJson.fromBundle(data);
                sdk.getSessionManager().reportAdEvent(type, rest);
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                if (AdStatJson.hasNetwork(data)) {
                    // rest is reassigned here, so when the data has a network, the IMPRESSION
                    // branch reads the JSON from this second call.
                    rest = AdStatJson.fromBundle(data);
                    sdk.getSessionManager().reportNetworkEvent(type, rest);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if (type == EventType.IMPRESSION) {
            sdk.getStorage().recordImpression(campaignId);

            final com.elderix.sdk.model.AdGroup group = eventSender.getPlacement(placement);
            // A follow-up preload is sent only for a placement whose group exists and is accepted
            // by sdk.checkUnit.
            if (group != null && sdk.checkUnit(group)) {
                List<String> availableUnits = null;
                // For example, tags ["a","b"] in the JSON become availableUnits [a, b]. An empty
                // or missing array, or a failed read, falls back to adConfig.getAudienceTags().
                if (rest != null && rest.has(EventKey.getKey(EventKey.AUDIENCE_TAGS))) {
                    try {
                        JSONArray tags = (JSONArray) rest.get(EventKey.getKey(EventKey.AUDIENCE_TAGS));
                        if (tags != null && tags.length() > 0) {
                            availableUnits = new ArrayList<String>();
                            for (int i=0; i<tags.length(); ++i) {
                                availableUnits.add(tags.getString(i));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                if (availableUnits == null || availableUnits.size() == 0) {
                    availableUnits = adConfig.getAudienceTags();
                }

                InternalRequestInfo reqInfo = null;
                // A request_info carried by the event is reused as is, and the units found above
                // are then unused. Otherwise a new request is built from the placement and those
                // units.
                if (data.containsKey("request_info")) {
                    reqInfo = data.getParcelable("request_info");
                }
                else {
                    reqInfo = new InternalRequestInfo(placement, availableUnits, null);
                }

                reqInfo.setPreloadCount(1);

                // The request is sent as a PRELOAD message holding a one-element request_info
                // array, with is_internal set to 1.
                Bundle temp = new Bundle();
                temp.putInt("type", EventDispatcher.EventType.PRELOAD.ordinal());
                temp.putParcelableArray("request_info", new InternalRequestInfo[]{reqInfo});
                temp.putInt("is_internal", 1);
                sdk.getEventBus().dispatchEvent(temp);
            }
        }
        else if ( type == EventType.CLICK ) {
            sdk.getStorage().recordClick(campaignId);
            if ( response != null ) {

                // url starts as the Action's target and is replaced by its macro-resolved form
                // before being offered to the delegate.
                String url = response.getTarget();

                if ( trackingSource != null ) {
                    Object sdkDelegate = sdk.getActivity();
                    if ( sdkDelegate != null ) {

                        // Lets the host app's delegate take over the click URL.
                        boolean override;
                        try {
                            TrackingConfig conf = TrackingConfig.parse(trackingSource);
                            url = MacroResolver.resolve(url, adConfig.getMacroMap(), conf);
                            // The method is found by reflection, so any delegate with a public
                            // shouldOverrideUrlLoading(String) returning Boolean qualifies. A
                            // missing method, an exception inside it, or a null return all land in
                            // the catch below.
                            Method m = sdkDelegate.getClass().getMethod("shouldOverrideUrlLoading", String.class );
                            override = ((Boolean) m.invoke(sdkDelegate, url)).booleanValue();
                        }
                        catch (Throwable t ) {
                            // On failure the error is reported and the response is still attached,
                            // then the early return keeps notifyResponse from running a second
                            // time.
                            ErrorReporter.reportError(sdk.getEventBus(), t);

                            notifyResponse(data);
                            return;
                        }

                        // When the delegate returns true, notifyResponse is skipped, so the Action
                        // gets no TrackingContext for this click.
                        if ( override ) {
                            return;
                        }
                    }
                }
            }
        }

        // Every path except the two early returns above ends here, including clicks that have no
        // Action or no tracking_source.
        notifyResponse(data);
    }

    private void handleVideoView(Bundle data) {
        // The two reports sit in separate try blocks, so a failure in the first does not stop the
        // network report or notifyResponse.
        try {
            sdk.getSessionManager().reportAdVideoView(AdStatJson.fromBundle(data));
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (AdStatJson.hasNetwork(data)) {
                JSONObject rest = AdStatJson.fromBundle(data);
                sdk.getSessionManager().reportNetworkVideoView(rest);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        notifyResponse(data);
    }

    private void notifyResponse(Bundle data) {
        final Action response = (Action) data.getParcelable("response");
        final String trackingSource = data.getString("tracking_source");

        // Without an Action under "response" nothing happens. When tracking_source is present, its
        // parsed config is set on the context before attach.
        if ( response != null ) {
            try {
                TrackingContext context = new TrackingContext(adConfig);
                if ( trackingSource != null ) {
                    context.setConfig(TrackingConfig.parse(trackingSource));
                }
                response.attach(context);
            }
            catch (Throwable t ) {
                // Any Throwable from building the context, parsing or attach is reported to the
                // event bus instead of reaching the caller.
                ErrorReporter.reportError(sdk.getEventBus(), t);

                return;
            }
        }
    }

    private void handleAdFetch(Bundle data) {
        if (data.containsKey("props")) {
            try {
                JSONObject rslt = new JSONObject(data.getString("props"));
                final int unitId = data.getInt("unit_id");
                // A unit_id of -1 selects reportAdFetch(). A missing unit_id reads as 0 and selects reportFetch().
                if (unitId == -1) {
                    sdk.getSessionManager().reportAdFetch(rslt);
                } else {
                    sdk.getSessionManager().reportFetch(rslt);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else {
            Logger.logError("Tracking ad fetch error");
        }

    }

    /**
     * Returns the count pending in the current window, or 0 for an unknown group. Counts already
     * handed over by a flush are not included.
     */
    public int getCount(String placementGroup) {
        synchronized (this) {
            if (pendingCounts.containsKey(placementGroup)) {
                return pendingCounts.get(placementGroup);
            }
            else {
                return 0;
            }
        }
    }

    public Object getLock() {
        return lock;
    }

    @Override
    public void handle(Message msg) {
        try {
            // While sdk.isFinished() is true, messages are dropped, not kept for later.
            boolean processorReady = !sdk.isFinished();

            if (processorReady) {
                Bundle data = msg.getData();
                // An ordinal outside EventDispatcher.EventType throws
                // ArrayIndexOutOfBoundsException, which is caught below. Types not listed in the
                // switch are ignored.
                EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
                switch (type) {
                case AD_EVENT:
                    handleAdEvent(data);
                    break;
                case AD_REQUEST:
                    handleAdRequest(data);
                    break;
                case AD_NETWORK_REQUEST:
                    handleNetworkRequest(data);
                    break;
                case AD_FLYING_REQUEST:
                    handleFlyingRequest(data);
                    break;
                case AD_REMOVE:
                    scheduleRefresh(data);
                    break;
                case VIDEO_VIEW:
                    handleVideoView(data);
                    break;
                case AD_FETCH:
                    handleAdFetch(data);
                    break;
                case APP_REQUEST:
                    handleAppRequest(data);
                    break;
                case TRIGGER_EVENT:
                    notifyResponse(data);
                    break;
                }
            }
        } catch (Throwable t) {
            // Any Throwable from a handler, Errors included, is reported here and not rethrown.
            ErrorReporter.reportError(sdk.getEventBus(), t);
        }
    }

    public ConcurrentHashMap<String, Boolean> getFlags(){
        return flags;
    }
}
