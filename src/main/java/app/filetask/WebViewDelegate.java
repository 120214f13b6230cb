package app.filetask;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Does the work of WebViewActivity: shows the ad click URL of the "mUrlPath" extra in a WebView.
 * http(s) links stay in the view; other schemes (market:, tel:, ...) go to the app that handles
 * them. Back goes back in the page history before it closes the screen.
 */
public class WebViewDelegate {

    private final Activity activity;
    private WebView webView = null;

    public WebViewDelegate(Activity activity) {
        this.activity = activity;
    }

    public void handleCreate(Bundle savedInstanceState) {
        String url = activity.getIntent().getStringExtra("mUrlPath");
        if (TextUtils.isEmpty(url) && savedInstanceState == null) {
            activity.finish();
            return;
        }

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new LinkClient());
        activity.setContentView(webView);

        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
    }

    private class LinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            return true;
        }
    }

    public void handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    public void handleConfigurationChanged(Configuration newConfig) {
        // The WebView keeps its page and relayouts itself.
    }

    public void handlePause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void handleResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void handleSaveInstanceState(Bundle outState) {
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void handleStop() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void handleDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
