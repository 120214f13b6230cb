/*
 * Runnable that runs a script through what TaboolaWidget.f returns: evaluateJavascript with no
 * result callback from KitKat on, otherwise loadUrl with a javascript: prefix.
 */
package app.filetask;

import android.os.Build;

class JsEvaluator implements Runnable {

    final String script;
    final TaboolaWidget widget;

    JsEvaluator(TaboolaWidget widget, String script) {
        this.widget = widget;
        this.script = script;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TaboolaWidget.f(widget).evaluateJavascript(script, null);
        } else {
            TaboolaWidget.f(widget).loadUrl("javascript:" + script);
        }
    }
}
