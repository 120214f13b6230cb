/*
 * Runnable that removes the JavaScript interface named htmlout from what TaboolaWidget.f returns.
 * removeJavascriptInterface needs Honeycomb or later, so older systems get only a report that
 * nothing was removed.
 */
package app.filetask;

import android.os.Build;

class JsInterfaceRemover implements Runnable {

    final JsInterfaceHost host;

    JsInterfaceRemover(JsInterfaceHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TaboolaWidget.f(host.widget).removeJavascriptInterface("htmlout");
        } else {
            com.cyratra.android.utils.b.a("TaboolaSDK", "JS interface is not removed. Can removeJavascriptInterface only on HONEYCOMB+ os version");
        }
    }
}
