/*
 * Names every property an event payload may carry and maps each name to the string written into
 * the event's props JSON object. EventPayload.put and EventPayload.putValue call getKey to turn a
 * constant into its key, so the string returned here, not the constant's name, is what appears in
 * the output. Many keys are simply the lowercased constant name, but several are abbreviated or
 * renamed. Anyone searching output JSON for a constant must therefore look up its case in getKey.
 */
package com.elderix.sdk.event;

public enum EventKey {
    DEVICE_MODEL,
    MANUFACTURER,
    OS_VERSION,
    APP_VERSION,
    SDK_VERSION,

    CARRIER,
    IMEI,
    IMSI,

    NO_RETARGETING,

    DURATION,
    PERCENTAGE,
    ENGAGED,
    AD_ELAPSED_TIME,
    AD_DURATION,

    CAMPAIGN_ID,
    ITEM_ID,
    PLACEMENT,
    PLACE,
    CREATIVE_ID,
    TOKEN,
    IMPRESSION_SUBTOTAL,
    MATCHED_TAGS,
    AD_VERSION,
    FILL_TIME,
    SEQ_NO,
    AD_BREAK_TYPE,
    AD_BREAK_VALUE,
    CUE_POINT_PROGRESS_TIME,
    CUE_POINT_TYPE,
    CUE_POINT_VALUE,

    PROVIDER_ID,
    UNIT_ID,
    REUSE,
    AD_ID,

    PKEY,
    PROPS,
    RESP_ID,
    REQUESTS,
    RESULTS,
    ELAPSED_TIME,
    SERIAL_NO,
    APP_SESSION,
    MESSAGES,
    BATTERY_STATUS,
    BATTERY_LEVEL,
    REMAINING_SPACE,
    AUDIENCE_TAGS,
    DEVICE_LEVEL,
    TOTAL_FILE_SIZE,

    AD_LIST_REF,
    IMPRESSIONS,
    CREATIVE_NAME,

    ERROR_REASON,
    ERROR_MESSAGE,
    ERROR_STACK,

    COUNT,
    FILE_NAME,
    URL_PATH,
    DOWNLOADED_SIZE,
    DATA_USAGE,
    TRY_COUNT,
    ERROR_CODE,
    APP_REQ_TOKEN,
    AD_BREAKS,
    CONTENT_TOTAL_DURATION,
    CODE,

    ANDROID_ID,
    SERIAL_ID,
    MAC;

    /**
     * Returns the output key for key through one switch case per constant. Every constant declared
     * above has its own case, so the default branch is reached only by a constant added later
     * without one. Such a constant would be written as "unknown" and would overwrite any other
     * such property in the same JSON object. A null argument throws NullPointerException, because
     * switching on a null enum does.
     */
    static public String getKey(EventKey key) {
        switch(key) {
            case ANDROID_ID: {
                return "android_id";
            }
            case AD_VERSION: {
                return "ad_version";
            }
            case CREATIVE_ID: {
                return "creative_id";
            }
            // The five device descriptors use two-letter keys, e.g. DEVICE_MODEL is written as
            // "dm" and SDK_VERSION as "sv".
            case DEVICE_MODEL: {
                return "dm";
            }
            case MANUFACTURER: {
                return "mf";
            }
            case OS_VERSION: {
                return "ov";
            }
            case APP_VERSION: {
                return "av";
            }
            case SDK_VERSION: {
                return "sv";
            }
            case CARRIER: {
                return "cr";
            }
            case IMEI: {
                return "imei";
            }
            case IMSI: {
                return "imsi";
            }
            case SERIAL_ID: {
                return "serial_id";
            }
            case MAC: {
                return "mac";
            }
            case IMPRESSION_SUBTOTAL: {
                return "impression_subtotal";
            }
            case DURATION: {
                return "duration";
            }
            case AD_DURATION: {
                return "ad_duration";
            }
            case AD_ELAPSED_TIME: {
                return "ad_elapsed_time";
            }
            case PERCENTAGE: {
                return "percentage";
            }
            case ENGAGED: {
                return "engaged";
            }
            case ITEM_ID: {
                return "item_id";
            }
            case PLACEMENT: {
                return "placement";
            }
            case PLACE: {
                return "place";
            }
            case REQUESTS: {
                return "requests";
            }
            case RESULTS: {
                return "results";
            }
            case MESSAGES: {
                return "messages";
            }
            case BATTERY_STATUS: {
                return "battery_status";
            }
            case BATTERY_LEVEL: {
                return "battery_level";
            }
            case REMAINING_SPACE: {
                return "remaining_space";
            }
            case TOKEN: {
                return "token";
            }
            // EventPayload.toJson looks up this key to decide whether a caller already supplied
            // audience tags before adding its own list.
            case AUDIENCE_TAGS: {
                return "audience_tags";
            }
            case DEVICE_LEVEL: {
                return "device_level";
            }
            case TOTAL_FILE_SIZE: {
                return "total_file_size";
            }
            case IMPRESSIONS: {
                return "impressions";
            }
            case AD_LIST_REF: {
                return "ad_list_ref";
            }
            case NO_RETARGETING: {
                return "no_retargeting";
            }
            case UNIT_ID: {
                return "unit_id";
            }
            case PROVIDER_ID: {
                return "provider_id";
            }
            case AD_ID: {
                return "ad_id";
            }
            case PKEY: {
                return "pkey";
            }
            case PROPS: {
                return "props";
            }
            case REUSE: {
                return "reuse";
            }
            case FILL_TIME: {
                return "fill_time";
            }
            case ELAPSED_TIME: {
                return "elapsed_time";
            }
            case MATCHED_TAGS: {
                return "matched_tags";
            }
            case COUNT: {
                return "count";
            }
            case ERROR_MESSAGE: {
                return "error_message";
            }
            case ERROR_REASON: {
                return "error_reason";
            }
            case ERROR_STACK: {
                return "error_stack";
            }
            // FILE_NAME, URL_PATH, TRY_COUNT and ERROR_CODE are shortened to "file", "url", "try"
            // and "error", so these keys do not match the lowercased constant names.
            case FILE_NAME: {
                return "file";
            }
            case URL_PATH: {
                return "url";
            }
            case DOWNLOADED_SIZE: {
                return "downloaded_size";
            }
            case TRY_COUNT: {
                return "try";
            }
            case ERROR_CODE: {
                return "error";
            }
            case DATA_USAGE: {
                return "data_usage";
            }
            case CREATIVE_NAME: {
                return "creative_name";
            }
            case SERIAL_NO: {
                return "serial_no";
            }
            case APP_SESSION: {
                return "app_session";
            }
            case CAMPAIGN_ID: {
                return "campaign_id";
            }
            case RESP_ID: {
                return "resp_id";
            }
            case SEQ_NO: {
                return "seq_no";
            }
            case AD_BREAK_TYPE: {
                return "ad_break_type";
            }
            case AD_BREAK_VALUE: {
                return "ad_break_value";
            }
            // Abbreviated to "cppt" rather than spelled out like the other cue point keys.
            case CUE_POINT_PROGRESS_TIME: {
                return "cppt";
            }
            case CUE_POINT_TYPE: {
                return "cue_point_type";
            }
            case CUE_POINT_VALUE: {
                return "cue_point_value";
            }
            case APP_REQ_TOKEN: {
                return "app_req_token";
            }
            case AD_BREAKS: {
                return "ad_breaks";
            }
            // Abbreviated to "ctd"; CODE below is a separate key from ERROR_CODE, which is written
            // as "error".
            case CONTENT_TOTAL_DURATION: {
                return "ctd";
            }
            case CODE: {
                return "code";
            }
            default:
                return "unknown";
        }
    }
}
