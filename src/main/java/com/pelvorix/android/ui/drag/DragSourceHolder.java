package com.pelvorix.android.ui.drag;

/**
 * Pairs a DragController2 with a mode that every new holder starts at 1.
 */
class DragSourceHolder {

    int mode;

    DragController2 controller;

    public DragSourceHolder(DragController2 controller) {
        this.controller = controller;
        mode = 1;
    }
}
