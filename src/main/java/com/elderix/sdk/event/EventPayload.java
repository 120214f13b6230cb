/*
 * Builds one event as a JSON object. The constructor fixes the envelope fields, while the put
 * overloads and setProps fill a separate props object keyed by EventKey.getKey strings. toJson
 * merges both into a new object keyed by EventField.getKey strings and writes props only when
 * hasProps is set. toJson also adds the audience tag list to props when none was supplied, so it
 * changes the payload's own state, and a later call finds the tags already present.
 */
package com.elderix.sdk.event;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPayload {
    private String deviceId;
    private int version;
    private String type;
    private int networkType;
    private EventCategory category;
    private String crystalId;
    private long time;
    private int geoId;
    private String appVersion;
    private int sdkVersion;
    private boolean debug;
    private JSONObject debugData;
    /**
     * Holds "1" or "0", converted once from the constructor's boolean, and is written to the
     * output in that form.
     */
    private String gdpr;
    private String iabConsent;

    /**
     * May be the caller's own object after setProps, in which case later puts and toJson's
     * audience tags write into that object.
     */
    private JSONObject props;
    /**
     * False means toJson leaves props out unless it adds audience tags there.
     */
    private boolean hasProps;
    /**
     * Must be non-null: toJson calls size() on it, and only JSONException is caught there.
     */
    private List<String> audienceTags;

    private String iabPurpose;
    private String idfa;
    private String ug;

    public EventPayload(String deviceId,
                        int version,
                        String type,
                        int networkType,
                        long time,
                        EventCategory category,
                        String crystalId,
                        int geoId,
                        List<String> audienceTags,
                        String appVersion,
                        int sdkVersion,
                        boolean debug,
                        JSONObject debugData,
                        String idfa,
                        String ug,
                        boolean gdpr,
                        String iabConsent,
                        String iabPurpose
    ) {
        this.deviceId = deviceId;
        this.version = version;
        this.type = type;
        this.networkType = networkType;
        this.category = category;
        this.hasProps = false;
        this.crystalId = crystalId;
        this.time = time;
        this.geoId = geoId;
        this.audienceTags = audienceTags;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.debug = debug;
        this.debugData = debugData;
        this.idfa = idfa;
        this.ug = ug;
        this.gdpr = gdpr?"1":"0";
        this.iabConsent = iabConsent;
        this.iabPurpose = iabPurpose;
        this.props = new JSONObject();
    }

    /**
     * Works on any JSONObject, so callers can build nested objects before passing them to put; a
     * second write under the same key replaces the first.
     */
    public static void putValue(JSONObject props, EventKey key, Object value) throws JSONException {
        props.put(EventKey.getKey(key), value);
    }

    /**
     * Each overload stores the value, marks props as present and returns this so calls can be
     * chained.
     */
    public EventPayload put(EventKey key, int value) throws JSONException {
        EventPayload.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(EventKey key, long value) throws JSONException {
        EventPayload.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(EventKey key, String value) throws JSONException {
        // A value StringUtils.isEmpty reports as empty is dropped without setting hasProps.
        if(StringUtils.isEmpty(value)) {
            return this;
        }
        EventPayload.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(EventKey key, JSONArray value) throws JSONException {
        EventPayload.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(EventKey key, JSONObject value) throws JSONException {
        EventPayload.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventPayload put(EventKey key, boolean value) throws JSONException {
        EventPayload.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    /**
     * A non-null object replaces the current props by reference, discarding earlier puts, and
     * marks props present even when it is empty, so toJson then emits an empty props object.
     */
    public EventPayload setProps(JSONObject props) throws JSONException {
        if(props != null) {
            this.props = props;
            this.hasProps = true;
            return this;
        }
        // Null resets props to a fresh empty object and clears hasProps, so earlier puts are lost
        // as well.
        this.props = new JSONObject();
        this.hasProps = false;

        return this;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(EventField.getKey(EventField.TYPE), type);
            json.put(EventField.getKey(EventField.CAT), category);
            json.put(EventField.getKey(EventField.VERSION), version);
            json.put(EventField.getKey(EventField.TIME), time);
            json.put(EventField.getKey(EventField.DEVICE_ID), deviceId);
            json.put(EventField.getKey(EventField.NT), networkType);
            json.put(EventField.getKey(EventField.CRYSTAL_ID), crystalId);
            json.put(EventField.getKey(EventField.APP_VERSION), appVersion);
            json.put(EventField.getKey(EventField.SDK_VERSION), sdkVersion);

            // The IAB consent fields are written only when the IDFA was written and gdpr is "1";
            // each is also skipped when empty.
            if (!StringUtils.isEmpty(this.idfa)) {
                json.put(EventField.getKey(EventField.IDFA), this.idfa);

                if (this.gdpr.equals("1")) {
                    if (!StringUtils.isEmpty(this.iabConsent)) {
                        json.put(EventField.getKey(EventField.IAB_CONSENT_STR), this.iabConsent);
                    }

                    if (!StringUtils.isEmpty(this.iabPurpose)) {
                        json.put(EventField.getKey(EventField.IAB_PURPOSE_I2W), this.iabPurpose);
                    }
                }
            }

            json.put(EventField.getKey(EventField.GDPR), this.gdpr);
            json.put(EventField.getKey(EventField.UG), this.ug);
            json.put(EventField.getKey(EventField.GEO_ID), geoId);

            // A payload built with debug false drops debugData even when it is non-null.
            if(debug) {
                json.put(EventField.getKey(EventField.DEBUG), debug);
                if(debugData != null) {
                    json.put(EventField.getKey(EventField.DEBUG_DATA), debugData);
                }
            }
            // Read from the static AppConfig flag on each call rather than captured by the
            // constructor, so changing the flag affects payloads already created.
            if (AppConfig.useDevelopBuild) {
                json.put(EventField.getKey(EventField.DEV_ENV), 1);
            }

            String audienceKey = EventKey.getKey(EventKey.AUDIENCE_TAGS);
            // Tags are added only when the list is non-empty and no AUDIENCE_TAGS entry exists, so
            // a value put by the caller wins. For example, tags ["a","b"] with nothing put leave
            // props as {"audience_tags":["a","b"]} and set hasProps.
            if(audienceTags.size() > 0 && ((props == null) || !props.has(audienceKey))) {
                if(this.props == null) {
                    this.props = new JSONObject();
                }
                this.props.put(EventKey.getKey(EventKey.AUDIENCE_TAGS), new JSONArray(audienceTags));
                this.hasProps = true;
            }

            if(this.hasProps) {
                json.put(EventField.getKey(EventField.PROPS), props);
            }

            return json;
        }
        catch(JSONException e) {
            return null;
        }
    }
}
