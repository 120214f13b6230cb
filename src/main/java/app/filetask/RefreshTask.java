/*
 * Runnable that, when run, calls d() on the widget it was built with.
 */
package app.filetask;

class RefreshTask implements Runnable {

    final TaboolaWidget widget;

    RefreshTask(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.d();
    }
}
