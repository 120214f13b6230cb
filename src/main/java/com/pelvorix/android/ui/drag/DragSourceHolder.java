package com.pelvorix.android.ui.drag;

/**
 * Pairs a DragState with a mode that every new holder starts at 1.
 */
class DragSourceHolder {

    int mode;

    DragState state;

    public DragSourceHolder(DragState state) {
        this.state = state;
        mode = 1;
    }
}
