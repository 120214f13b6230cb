package com.lemon.sweetcandy;

import android.app.Activity;
import android.view.View;

/**
 * A page that the lock screen lays over its slide view; close() hands it back.
 */
public abstract class AbstractPager {

    public interface PageCloseListener {
        void onClose();
    }

    private PageCloseListener closeListener;

    public abstract View createView(Activity activity);

    public void setOnCloseListener(PageCloseListener listener) {
        closeListener = listener;
    }

    public void close() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /** Frees what the page holds once it is closed. */
    public void destroy() {
        closeListener = null;
    }
}
