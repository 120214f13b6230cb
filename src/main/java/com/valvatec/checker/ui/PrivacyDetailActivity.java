/*
 * Shows a privacy or terms page in a WebView, taking the URL from the pri_url extra.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.filetask.R;

/**
 * Display the privacy details
 */
public class PrivacyDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_activity_privacy_details);
        String termUrl = getIntent().getStringExtra("pri_url");
        // A missing or empty extra falls back to the bundled page, which is also ConsentBuilder's
        // default.
        if (TextUtils.isEmpty(termUrl)) {
            termUrl = "file:///android_asset/default_privacy_content.html";
        }
        WebView webView = findViewById(R.id.wv_content);
        webView.loadUrl(termUrl);
    }

    public void onClickBack(View view) {
        finish();
    }
}
