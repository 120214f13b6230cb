/*
 * Lists the category values an event payload carries in its category field.
 */
package com.elderix.sdk.event;

public enum EventCategory {
    UNKNOWN,
    APP,
    AD,
    ADREQ,
    CUSTOM,
    NETWORK
}
