/*
 * Holds a WebView through AvidView and runs JavaScript in it by loading it as a URL.
 * injectJavaScript first formats raw script with AvidCommand.formatJavaScript.
 */
package com.aldevio.avid.library.torrobex.weakreference;

import android.webkit.WebView;

import com.aldevio.avid.library.torrobex.utils.AvidCommand;

public class AvidWebView extends AvidView<WebView> {
    public AvidWebView(WebView paramWebView) {
        super(paramWebView);
    }

    public void injectFormattedJavaScript(String paramString)
    {
        WebView localView = get();
        // Skips silently when get() returns null.
        if (localView != null)
                localView.loadUrl(paramString);
    }

    public void injectJavaScript(String paramString) {
        injectFormattedJavaScript(AvidCommand.formatJavaScript(paramString));
    }
}
