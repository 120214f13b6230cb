/*
 * Runs a consent screen whose settings and result callback live in static fields, shared between
 * the static start entry point and the activity instance. start stores the layout, terms URL and
 * callback. It then reports acceptance at once, without showing anything, when region checking
 * excludes the device or consent is already stored; otherwise it launches the activity. Agreeing
 * stores consent and reports true, going back reports false, and notifyResult delivers at most one
 * result per stored callback.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.filetask.Analytics;
import app.filetask.Consent;
import app.filetask.ConsentStore;
import app.filetask.R;
import app.filetask.RegionChecker;

/**
 * Care the consent info
 */
public class ConsentActivity extends Activity {
    private static int layoutResId = R.layout.gdpr_activity_consent;
    private static String termsUrl = null;
    /**
     * Only one pending callback exists; a second start replaces an earlier one without notifying
     * it.
     */
    private static Consent.Callback callback;

    public static void start(Context context, boolean regionCheck,
                             int layoutResId, String termsUrl, Consent.Callback callback) {
        // The fields are stored before the early returns, so a later launch reads the latest
        // layout and URL even when this call shows nothing.
        ConsentActivity.callback = callback;
        ConsentActivity.layoutResId = layoutResId;
        ConsentActivity.termsUrl = termsUrl;
        // The region is consulted only when regionCheck is true.
        if (regionCheck && !RegionChecker.isInRegion(context)) {
            notifyResult(true);
            return;
        }
        if (ConsentStore.hasConsented(context)) {
            notifyResult(true);
            return;
        }
        Intent intent = new Intent(context, ConsentActivity.class);
        context.startActivity(intent);
    }

    private static void notifyResult(boolean accepted) {
        // Clearing the callback after the call makes repeat notifications, such as back after
        // agree, do nothing.
        if (callback != null) {
            callback.onResult(accepted);
            callback = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        notifyResult(false);
    }

    public void onClickAgree(View view) {
        // accepted
        ConsentStore.setConsented(this, true);
        finish();
        notifyResult(true);
        Analytics.trackEvent(this, "main", "main_btn");
    }

    public void onClickTermsService(View view) {
        Intent intent = new Intent(this, PrivacyDetailActivity.class);
        // termsUrl is null when start was given null; PrivacyDetailActivity then falls back to its
        // default page.
        intent.putExtra("pri_url", termsUrl);
        startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // The icon and name are filled in only for the default layout, so a custom layout need not
        // contain iv_app_icon or tv_app_name.
        if (layoutResId == R.layout.gdpr_activity_consent) {
            ApplicationInfo info = getApplicationInfo();
            ImageView ivIcon = findViewById(R.id.iv_app_icon);
            ivIcon.setImageDrawable(getResources().getDrawable(info.icon));
            TextView tvName = findViewById(R.id.tv_app_name);
            tvName.setText(getString(info.labelRes));
        }
        Analytics.trackScreen(this, "main");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless the screen is only being recreated, a later notifyResult does nothing after this.
        if (callback != null && !isChangingConfigurations()) {
            callback = null;
        }
    }
}
