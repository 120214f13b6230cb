/*
 * Forwards each height change to the static TaboolaWidget.a(int), without using the stored widget.
 */
package app.filetask;

class ListenerAdapter implements HeightNotifier.Listener {

    final TaboolaWidget widget;

    ListenerAdapter(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onHeightChanged(int height) {
        TaboolaWidget.a(height);
    }
}
