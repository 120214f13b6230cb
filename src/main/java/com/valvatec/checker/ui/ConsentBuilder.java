/*
 * Collects the consent screen options with their defaults (no region check, the default layout, a
 * bundled privacy page). show passes them, together with the callback, to ConsentActivity.start.
 */
package com.valvatec.checker.ui;

import android.content.Context;

import app.filetask.Consent;
import app.filetask.R;

/**
 * Using the builder to create it
 */
public class ConsentBuilder {
    private Context context;
    private boolean regionCheck = false;
    private int layoutResId = R.layout.gdpr_activity_consent;
    private String termsUrl = "file:///android_asset/default_privacy_content.html";

    public ConsentBuilder(Context context) {
        this.context = context;
    }

    public ConsentBuilder setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public ConsentBuilder setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
        return this;
    }

    public ConsentBuilder setRegionCheck(boolean regionCheck) {
        this.regionCheck = regionCheck;
        return this;
    }

    /**
     * Each show call restarts the flow from the current values, so the builder can be reused.
     */
    public void show(final Consent.Callback callback) {
        ConsentActivity.start(context, regionCheck, layoutResId, termsUrl, callback);
    }
}
