package app.filetask;

import android.graphics.Rect;

/**
 * A window that tells its popups where its content area lies on screen, below its bars.
 */
public interface ContentRectProvider {
    Rect getContentRect();
}
