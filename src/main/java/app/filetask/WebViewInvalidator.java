/*
 * Runnable that invalidates what TaboolaWidget.f returns, but only when that is not null, then
 * logs the call.
 */
package app.filetask;

class WebViewInvalidator implements Runnable {

    final TaboolaWidget widget;

    WebViewInvalidator(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        if (TaboolaWidget.f(widget) != null) {
            TaboolaWidget.f(widget).invalidate();
            com.cyratra.android.utils.b.e("TaboolaSDK", "invalidateWebView executed");
        }
    }
}
