/*
 * Both callbacks pass an id to TaboolaWidget.i, using an empty string when none is given, then
 * call TaboolaWidget.a with the widget.
 */
package app.filetask;

class LoadListener implements com.cyratra.android.utils.a.c {

    final TaboolaWidget widget;

    LoadListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void a() {
        TaboolaWidget.i("");
        TaboolaWidget.a(widget);
    }

    @Override
    public void a(String advertisingId) {
        TaboolaWidget.i(advertisingId);
        TaboolaWidget.a(widget);
    }
}
