/*
 * A WebView that never handles touch events itself and reports scrollability only on axes enabled
 * at construction.
 */
package app.filetask;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollLockWebView extends WebView {

    private boolean allowVerticalScroll = true;
    private boolean allowHorizontalScroll = true;

    public ScrollLockWebView(Context context, boolean allowVerticalScroll, boolean allowHorizontalScroll) {
        super(context);
        this.allowVerticalScroll = allowVerticalScroll;
        this.allowHorizontalScroll = allowHorizontalScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves every touch unhandled by the WebView, so the event passes back to
        // parent views.
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Both the flag and WebView's own answer must allow the scroll.
        return allowHorizontalScroll && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return allowVerticalScroll && super.canScrollVertically(direction);
    }
}
