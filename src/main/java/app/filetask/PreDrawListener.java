/*
 * Runs once, before the first draw after registration. It passes afterRender(); and 500 to
 * TaboolaWidget.a, and reports the widget height to the object from TaboolaWidget.i when that is
 * present. It then reports the height along with TABOOLA_VIEW_RESIZED and unregisters itself.
 */
package app.filetask;

import android.view.ViewTreeObserver.OnPreDrawListener;

class PreDrawListener implements OnPreDrawListener {

    final TaboolaWidget widget;

    PreDrawListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onPreDraw() {
        TaboolaWidget.a(widget, "afterRender();", 500);

        if (TaboolaWidget.i(widget) != null) {
            TaboolaWidget.i(widget).a(widget, widget.getHeight());
        }
        TaboolaWidget.a(widget, "TABOOLA_VIEW_RESIZED", widget, widget.getHeight());
        TaboolaWidget.f(widget).getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning false cancels this drawing pass.
        return false;
    }
}
