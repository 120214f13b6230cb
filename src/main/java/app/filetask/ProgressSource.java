package app.filetask;

import android.view.MotionEvent;

/**
 * Turns a touch on the fast scroller's bar into a scroll progress from 0 to 1.
 */
public interface ProgressSource {
    float getProgress(MotionEvent motionEvent);
}
