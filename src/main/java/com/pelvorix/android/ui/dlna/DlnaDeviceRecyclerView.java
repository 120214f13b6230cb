package com.pelvorix.android.ui.dlna;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The device list of the DLNA card: it scrolls sideways inside a list that scrolls up and down,
 * so while a finger is on it the given parent is asked not to take the drag.
 */
public class DlnaDeviceRecyclerView extends RecyclerView {
    private ViewGroup interceptParent;

    public DlnaDeviceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptParentView(ViewGroup interceptParent) {
        this.interceptParent = interceptParent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptParent != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                interceptParent.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                interceptParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
