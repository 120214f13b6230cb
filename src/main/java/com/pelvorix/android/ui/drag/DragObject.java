package com.pelvorix.android.ui.drag;

import android.view.View;

/**
 * The drag in progress: the grid item it started from and what it carries.
 */
public class DragObject {
    public final View source;
    public final Object data;

    public DragObject(View source, Object data) {
        this.source = source;
        this.data = data;
    }
}
