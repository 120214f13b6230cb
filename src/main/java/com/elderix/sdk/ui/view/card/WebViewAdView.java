package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.TextFileAsset;
import com.elderix.sdk.ui.viewability.WebViewHelper;
import com.elderix.sdk.util.StorageManager;

import app.filetask.ViewableLayout;

/**
 * Web page ad at the banner size. The page is the ad's file asset in the SDK's storage folder: a
 * downloaded remote file, else a text file that the SDK saved there. A page that has not finished
 * loading within LOAD_TIMEOUT reports onTimeout. Every link the page opens goes to
 * handleUrl(WebView, String), which tells whether the view takes it over.
 */
public class WebViewAdView extends BaseAdView {
    protected static final long LOAD_TIMEOUT = 10000;

    protected WebView webView = null;
    protected boolean pageLoaded = false;
    protected boolean visible = false;

    protected Runnable loadTimeout = new Runnable() {
        @Override
        public void run() {
            if (adCallback != null)
                adCallback.onTimeout();
        }
    };

    public WebViewAdView(Context context, AdFormat format, AdUnit model, ViewFactory.ViewListener listener) {
        super(context, format, model, listener);
    }

    @Override
    public int getAdWidth() {
        return this.getBannerWidth();
    }

    @Override
    public int getAdHeight() {
        return this.getBannerHeight();
    }

    @Override
    public void setContainer(ViewableLayout container) {
        super.setContainer(container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getBannerWidth(), getBannerHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView = new WebView(context);
        webView.setLayoutParams(params);
        WebViewHelper helper = new WebViewHelper();
        helper.configureSettings(webView.getSettings());
        helper.allowFileAccess(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mainHandler != null)
                    mainHandler.removeCallbacks(loadTimeout);
                pageLoaded = true;
                onPageLoaded();
            }
        });
        container.addView(webView);

        String page = getPageFile();
        if (page != null) {
            mainHandler.postDelayed(loadTimeout, LOAD_TIMEOUT);
            webView.loadUrl("file://" + StorageManager.getInstance(context).getDirectory() + page);
        }
    }

    /**
     * The file name of the page: the remote file asset's, else the text file asset's.
     */
    protected String getPageFile() {
        String page = null;
        if (adModel.getAssets() != null) {
            for (Asset asset : adModel.getAssets().values()) {
                if (asset instanceof RemoteFileAsset)
                    return ((RemoteFileAsset) asset).getFileName();
                if (asset instanceof TextFileAsset)
                    page = ((TextFileAsset) asset).getFileName();
            }
        }
        return page;
    }

    /**
     * True when the view takes the link over; false lets the web view follow it.
     */
    protected boolean handleUrl(WebView webView, String url) {
        return false;
    }

    protected void onPageLoaded() {
    }

    @Override
    public boolean show() {
        if (!super.show())
            return false;
        visible = true;
        return true;
    }

    @Override
    public boolean hide() {
        if (!super.hide())
            return false;
        visible = false;
        return true;
    }
}
