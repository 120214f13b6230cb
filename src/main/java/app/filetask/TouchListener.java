/*
 * Consumes only ACTION_MOVE events by returning true for them; all other touch actions pass
 * through unconsumed.
 */
package app.filetask;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class TouchListener implements OnTouchListener {

    final TaboolaWidget widget;

    TouchListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
