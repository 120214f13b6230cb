package app.filetask;

/**
 * Unlike RenderTask, it clears the scroll mark before making the same widget call.
 */
class ResetTask implements Runnable {

    final TaboolaWidget widget;

    ResetTask(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        // mark scroll as not being dispatched
        TaboolaWidget.b(widget, false);
        widget.d();

    }
}
