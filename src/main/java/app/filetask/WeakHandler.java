/*
 * Handler that holds its widget through a weak reference, so queued messages do not keep the
 * widget alive.
 */
package app.filetask;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {

    private final WeakReference<TaboolaWidget> outerRef;

    WeakHandler(TaboolaWidget widgetRef) {
        outerRef = new WeakReference<>(widgetRef);
    }

    @Override
    public void handleMessage(Message msg) {
        TaboolaWidget widget = outerRef.get();

        // Only what 211 is handled, by calling c(widget, !k(widget)); the message is dropped if
        // the widget is gone.
        switch (msg.what) {
            case 211:
                if (widget != null) {
                    TaboolaWidget.c(widget, !TaboolaWidget.k(widget));
                }
                break;
        }
    }
}
