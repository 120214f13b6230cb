package com.elderix.sdk.event;

/**
 * Names of the top-level fields of an event; per-event values go into "props" under EventKey
 * names.
 */
public enum EventField {
    TYPE,
    CAT,
    VERSION,
    TIME,
    DEVICE_ID,
    NT,
    CRYSTAL_ID,
    APP_VERSION,
    SDK_VERSION,
    IDFA,
    IAB_CONSENT_STR,
    IAB_PURPOSE_I2W,
    GDPR,
    UG,
    GEO_ID,
    DEBUG,
    DEBUG_DATA,
    DEV_ENV,
    PROPS;

    /**
     * The wire name: the lower-cased constant name, except the app and SDK versions, which use
     * the same short names as EventKey ("av", "sv").
     */
    public static String getKey(EventField field) {
        switch (field) {
            case APP_VERSION:
                return "av";
            case SDK_VERSION:
                return "sv";
            default:
                return field.toString().toLowerCase();
        }
    }
}
