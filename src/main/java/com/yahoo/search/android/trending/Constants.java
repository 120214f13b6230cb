/*
 * Holds the fixed strings and numbers shared across the SDK: the trending service host and SDK
 * tag, category names, query-parameter keys, instrumentation event names with their beacon
 * endpoints, and error codes. Nothing here is computed. InstrumentationCommand reads the event
 * names and endpoints to decide where a beacon is sent and which parameters it carries.
 */
package com.yahoo.search.android.trending;

public class Constants {
    public static final String TRENDING_HOST = "https://syndication.trending.example/sapps/api/v1";
    public static final String SDK_VERSION = "SB1.0";
    public static final String HS_IMP_VALUE = "yhsm-std";
    public static class TrendingCategory {
        public static final String DEFAULT = "default";
        public static final String COMMERCIAL = "commercial";
        public static final String SPORTS = "sports";
        public static final String NEWS = "news";
        public static final String CELEBRITY = "celebrity";
    }

    /**
     * Each constant holds the literal key text that goes into the request. Changing a value
     * changes the key that is sent, while renaming a constant does not.
     */
    public static class TrendingQueryParams {
        public static final String APP_ID = "appid";
        public static final String CATEGORY = "category";
        public static final String STORE_ID = "storeid";
        public static final String STORE_ID_VER = "storeidver";
        public static final String SDK_VERSION = "hsimp";
        public static final String HS_PART = "hspart";
        public static final String HS_IMP = "hsimp";
        public static final String TSRC = ".tsrc";
        public static final String DEVICE = "device";
        public static final String TYPE_TAG = "type";
    }

    public static class Instrumentation {
        public static final String SPACE_ID = "YOUR_SPACE_ID";
        public static final String PV_EVENT = "native_sb_pageview";
        public static final String CLICK_EVENT = "native_sb_click";
        public static final String JSON_ERROR_EVENT = "native_json_error";
        public static final String NW_ERROR_EVENT = "native_nw_error";
        /**
         * getBeaconEndpoint sends a click event to the click endpoint and a network-error event to
         * the non-pageview endpoint. Every other event name, JSON_ERROR_EVENT included, falls
         * through to this pageview endpoint.
         */
        public static final String PV_BEACON_ENDPOINT = "http://extern.trending.example/b";
        public static final String CLICK_BEACON_ENDPOINT = "http://extern.trending.example/c";
        public static final String NON_PV_BEACON_ENDPOINT = "http://extern.trending.example/p";
    }

    public static class ErrorCode {
        public static final int NETWORK_ERROR = 100;
        public static final int JSON_ERROR = 200;
    }
}
