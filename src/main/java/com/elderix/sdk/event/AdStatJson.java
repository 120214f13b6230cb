package com.elderix.sdk.event;

import android.os.Bundle;

import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.scheduler.ActionThrottle;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import org.json.JSONObject;

/**
 * Builds the props of ad events and the AD_EVENT bundles that carry them to the event handler.
 * An AD_EVENT bundle holds "ad_event_type" (an EventType ordinal), "campaign_id" (the ad's key),
 * "placement", the triggering action under "response" and the props as a JSON string.
 */
public class AdStatJson {

    /**
     * The ids that identify an ad in every event about it.
     */
    public static JSONObject fromProfile(AdUnit unit) {
        JSONObject json = new JSONObject();
        put(json, EventKey.CAMPAIGN_ID, unit.getCampaignId());
        put(json, EventKey.AD_ID, unit.getAdId());
        put(json, EventKey.CREATIVE_ID, unit.getCreativeId());
        put(json, EventKey.PROVIDER_ID, unit.getProviderId());
        put(json, EventKey.UNIT_ID, unit.getUnitId());
        put(json, EventKey.AD_VERSION, unit.getVersion());
        put(json, EventKey.CREATIVE_NAME, unit.getName());
        if (unit.getAdListRef() != null) {
            put(json, EventKey.AD_LIST_REF, unit.getAdListRef());
        }
        return json;
    }

    /**
     * The props an event bundle carries, an empty object without any.
     */
    public static JSONObject fromBundle(Bundle data) {
        try {
            return new JSONObject(data.getString("props", "{}"));
        } catch (Exception e) {
            Logger.logException(e);
            return new JSONObject();
        }
    }

    /**
     * True when the event concerns an ad a network unit delivered, so the network hears of it
     * too.
     */
    public static boolean hasNetwork(Bundle data) {
        return fromBundle(data).optInt(EventKey.getKey(EventKey.UNIT_ID), -1) != -1;
    }

    public static void put(JSONObject json, EventKey key, Object value) {
        try {
            json.put(EventKey.getKey(key), value);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An ad event the app reports through SdkManager.sendAdEvent.
     */
    public static Bundle toBundle(String actionToken, String placementToken, boolean adResult, AdUnit adInfo, int eventType,
                                  int elapsedTime, int adStatus, int guestInfo, long requestTimestamp, int appThreadId,
                                  int contentTimeDelay, long parentRequestToken, long cpd, int adBreakType, long duration,
                                  InternalRequestInfo requestInfo) {
        JSONObject props = adInfo != null ? fromProfile(adInfo) : new JSONObject();
        put(props, EventKey.TOKEN, actionToken);
        put(props, EventKey.PLACEMENT, placementToken);
        put(props, EventKey.PLACE, adStatus);
        put(props, EventKey.ELAPSED_TIME, elapsedTime);
        put(props, EventKey.SERIAL_NO, contentTimeDelay);
        put(props, EventKey.APP_REQ_TOKEN, parentRequestToken);
        put(props, EventKey.SEQ_NO, guestInfo);
        put(props, EventKey.AD_BREAK_TYPE, adBreakType);
        put(props, EventKey.AD_BREAK_VALUE, cpd);
        put(props, EventKey.DURATION, duration);
        put(props, EventKey.FILL_TIME, requestTimestamp);
        put(props, EventKey.CODE, adResult ? 1 : 0);

        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.AD_EVENT.ordinal());
        bundle.putInt("ad_event_type", eventType);
        bundle.putString("campaign_id", adInfo != null ? adInfo.getKey() : null);
        bundle.putString("placement", placementToken);
        bundle.putString("props", props.toString());
        bundle.putParcelable("request_info", requestInfo);
        return bundle;
    }

    /**
     * An action an ad ran (an impression, a click...), as ActionThrottle lets it through.
     */
    public static Bundle buildEvent(ActionThrottle.ActionRequest request, Action action) {
        JSONObject props = request.asset != null ? fromProfile(request.asset) : new JSONObject();
        put(props, EventKey.PLACEMENT, request.slotId);
        if (request.tags != null && !request.tags.isEmpty()) {
            put(props, EventKey.MATCHED_TAGS, new org.json.JSONArray(request.tags));
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", EventDispatcher.EventType.AD_EVENT.ordinal());
        bundle.putInt("ad_event_type", request.actionType.ordinal());
        bundle.putString("campaign_id", request.asset != null ? request.asset.getKey() : null);
        bundle.putString("placement", request.slotId);
        bundle.putParcelable("response", action);
        bundle.putString("props", props.toString());
        bundle.putParcelable("request_info", request.requestInfo);
        return bundle;
    }
}
