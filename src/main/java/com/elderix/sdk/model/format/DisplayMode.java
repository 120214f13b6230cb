/*
 * Display modes: DEFAULT and PANORAMIC, with no behavior attached.
 */
package com.elderix.sdk.model.format;

public enum DisplayMode {
    DEFAULT,
    PANORAMIC;
}
