/*
 * A RelativeLayout that tracks whether it is attached, whether its window is shown or focused, and
 * whether it sits in a ListView row that is currently on screen. Framework callbacks update these
 * flags and are passed on to an optional ViewableListener, while an optional TrackingListener is
 * told only on the first attach. isInParent combines the ListView lookup with the list's visible
 * range and caches the row position.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.config.AppConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RelativeLayout;


public class ViewableLayout extends RelativeLayout {
    /**
     * Set after the first attach, so onTrackingStarted runs at most once per instance.
     */
    private boolean findListViewFlag;
    /**
     * Written by both the focus and the window-visibility callbacks, so it reflects whichever
     * fired last.
     */
    private boolean windowVisible;
    private boolean attachedToWindow;
    private boolean inListView;
    private ViewableListener viewableListener;
    private TrackingListener trackingListener;
    private boolean parentChecked;
    /**
     * Row index in the ListView, cached from the first successful lookup; -1 until then.
     */
    private int position;
    private long lastLogTime;

    public interface ViewableListener {
        void onAttached();
        void onDetached();
        void onContainerVisibilityChanged(View view, int visibility);
        void onContainerWindowFocusChanged(boolean hasWindowFocus);
        void onContainerWindowVisibilityChanged(int visibility);
    }

    public interface TrackingListener {
        void onTrackingStarted();
    }

    public ViewableLayout(Context context) {
        super(context);
        findListViewFlag = false;
        windowVisible = false;
        attachedToWindow = false;
        inListView = false;
        lastLogTime = 0;
        viewableListener = null;
        trackingListener = null;
        parentChecked = false;
        position = -1;
    }

    /**
     * Walks up the parent chain and returns the first ListView ancestor. It returns null at the
     * root or at a parent that is not a View, such as the window's root.
     */
    private ListView findListView() {
        View parent = this;

        while (true) {
            ViewParent container = parent.getParent();
            if (container == null) {
                return null;
            }

            if (container instanceof ListView) {
                return (ListView) parent.getParent();
            }

            if (!(container instanceof View)) {
                return null;
            }

            parent = (View) container;
        }
    }

    public boolean isAttachToWindow() {
        return attachedToWindow;
    }

    /**
     * Searches for the list while the layout is known to be in one, or on the first call. Inside a
     * ListView it reports whether the cached row index lies within the visible range: row 7 with
     * rows 5 to 9 visible gives true. Outside a list the first call returns false; after that,
     * with parentChecked set, calls return true unless an attach has meanwhile found a list.
     */
    public boolean isInParent() {
        if (inListView || !parentChecked) {
            parentChecked = true;

            ListView listView = findListView();
            if (listView != null) {
                inListView = true;
                if (position == -1) {
                    // If the view is not found in the list, getPositionForView returns
                    // INVALID_POSITION (-1), so the lookup runs again on the next call.
                    position = listView.getPositionForView(this);
                }

                boolean result = listView.getFirstVisiblePosition() <= position &&
                        position <= listView.getLastVisiblePosition();

                // Logs at most once every 1.5 s, and only with verbose logging on; abs also covers
                // a clock set backwards.
                boolean shouldLog = AppConfig.verboseLogging &&
                        Math.abs(System.currentTimeMillis() - lastLogTime) > 1500;
                if (shouldLog) {
                    lastLogTime = System.currentTimeMillis();
                    Logger.logWarning("isAttach = " + attachedToWindow +
                            " isWindowVisible = " + windowVisible +
                            " first = " + position + " result " + result);
                }

                return result;
            }
            return false;
        }
        return true;
    }

    public boolean isWindowVisible() {
        return windowVisible;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;

        if (viewableListener != null) {
            viewableListener.onAttached();
        }

        // Records a ListView ancestor once one is found; this flag is never cleared.
        if (!inListView) {
            inListView = findListView() != null;
        }

        // Tracking fires only on the first attach, so a TrackingListener set after that is never
        // called.
        if (!findListViewFlag) {
            if (trackingListener != null) {
                trackingListener.onTrackingStarted();
            }

            findListViewFlag = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;

        if (viewableListener != null) {
            viewableListener.onDetached();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (viewableListener != null) {
            viewableListener.onContainerVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowVisible = hasWindowFocus;

        if (viewableListener != null) {
            viewableListener.onContainerWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == View.VISIBLE;

        if (viewableListener != null) {
            viewableListener.onContainerWindowVisibilityChanged(visibility);
        }

        if (!inListView) {
            inListView = findListView() != null;
        }
    }

    public void setViewableViewListener(ViewableListener listener) {
        viewableListener = listener;
    }

    public void setViewableViewTrackingListener(TrackingListener listener) {
        trackingListener = listener;
    }
}
