package com.aldevio.avid.library.torrobex.session.internal;

import android.webkit.WebView;

import com.aldevio.avid.library.torrobex.weakreference.AvidWebView;

import java.util.UUID;

/**
 * Stand-in for the viewability library's ad session: an id, and the ad web view (when the ad is
 * one) that receives the published commands.
 */
public class InternalAvidAdSession {
    private final String avidAdSessionId = UUID.randomUUID().toString();
    private final AvidWebView webView = new AvidWebView(null);

    public String getAvidAdSessionId() {
        return avidAdSessionId;
    }

    public void setWebView(WebView view) {
        webView.set(view);
    }

    public void publishNativeViewStateCommand(String command, double timestamp) {
        publish(command, timestamp);
    }

    public void publishEmptyNativeViewStateCommand(String command, double timestamp) {
        publish(command, timestamp);
    }

    protected void publish(String command, double timestamp) {
        webView.injectJavaScript(command);
    }
}
