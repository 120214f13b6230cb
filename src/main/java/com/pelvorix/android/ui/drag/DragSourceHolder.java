package com.pelvorix.android.ui.drag;

/**
 * Pairs a DragState with a mode that every new holder starts at 1.
 */
class DragSourceHolder {

    int mode;

    DragState controller;

    public DragSourceHolder(DragState controller) {
        this.controller = controller;
        mode = 1;
    }
}
