/*
 * Runnable that, when run, calls d() on the widget it was built with.
 */
package app.filetask;

class RenderTask implements Runnable {

    final TaboolaWidget widget;

    RenderTask(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.d();
    }
}
