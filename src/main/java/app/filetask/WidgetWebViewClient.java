/*
 * WebView client for a TaboolaWidget that reacts to page completion, load errors and link
 * navigation.
 */
package app.filetask;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WidgetWebViewClient extends WebViewClient {

    final TaboolaWidget widget;

    WidgetWebViewClient(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        com.cyratra.android.utils.b.d("TaboolaSDK", "onPageFinished");
        // The widget's e() object is notified on every finished page; the page HTML is handed over
        // only while the static TaboolaWidget.g() is true.
        TaboolaWidget.e(widget).b();
        if (TaboolaWidget.g()) {
            // hand the loaded page's HTML to the htmlout JS interface
            TaboolaWidget.f(widget).loadUrl("javascript:htmlout.processHTML(document.documentElement.outerHTML);");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // A(widget, true) runs before the listeners are called, so only the first error reaches c,
        // d and the TABOOLA_DID_FAIL_AD event.
        if (TaboolaWidget.b(widget) == false) {

            TaboolaWidget.a(widget, true);
            if (TaboolaWidget.c(widget) != null) {
                TaboolaWidget.c(widget).a(description);
            }
            if (TaboolaWidget.d(widget) != null) {
                TaboolaWidget.d(widget).onAdFailedToLoad(description);
            }
            TaboolaWidget.a(widget, "TABOOLA_DID_FAIL_AD", widget, description);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        TaboolaWidget.a(widget, url);
        return true;
    }
}
