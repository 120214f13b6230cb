/*
 * Chrome client that logs each JavaScript alert's message, then leaves handling of the alert to
 * the default WebChromeClient behaviour.
 */
package app.filetask;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WidgetChromeClient extends WebChromeClient {

    final TaboolaWidget widget;

    WidgetChromeClient(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        com.cyratra.android.utils.b.d("TaboolaSDK", "onJsAlert :: " + message);
        return super.onJsAlert(view, url, message, result);
    }
}
