/*
 * Scroll listener that, at most once while TaboolaWidget.g reports true, schedules a render task
 * and a later timeout task on the widget's handler.
 */
package app.filetask;

import android.view.ViewTreeObserver.OnScrollChangedListener;

class ScrollListener implements OnScrollChangedListener {

    final TaboolaWidget widget;
    final Runnable renderTask;
    final Runnable timeoutTask;

    ScrollListener(TaboolaWidget widget, Runnable renderTask, Runnable timeoutTask) {
        this.widget = widget;
        this.renderTask = renderTask;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onScrollChanged() {
        // The first scroll calls b(widget, true). When h returns non-null, it posts renderTask
        // after 500 ms and timeoutTask after 5000 ms.
        if (!TaboolaWidget.g(widget)) {
            TaboolaWidget.b(widget, true);
            if (TaboolaWidget.h(widget) != null) {
                TaboolaWidget.h(widget).postDelayed(renderTask, 500);
                // reset scroll dispatched after a delay
                TaboolaWidget.h(widget).postDelayed(timeoutTask, 5000);
            }
        }
    }
}
