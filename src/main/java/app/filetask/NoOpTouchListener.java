/*
 * Touch listener that returns false for every event, so the touch is never consumed and normal
 * handling continues.
 */
package app.filetask;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class NoOpTouchListener implements OnTouchListener {

    final TaboolaWidget widget;

    NoOpTouchListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
