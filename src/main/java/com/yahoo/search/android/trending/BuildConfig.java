package com.yahoo.search.android.trending;

/**
 * Build flags of the trending module. DEBUG_MODE turns on the module's request and parse logs.
 */
public final class BuildConfig {
    public static final boolean DEBUG_MODE = false;
}
