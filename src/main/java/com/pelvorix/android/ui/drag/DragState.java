package com.pelvorix.android.ui.drag;

/**
 * The drag state of one selected grid item: its position in the list, its view and where that
 * view is on screen. A drag starts from a view that holds such a state.
 */
public class DragState {
    private int position;
    private DragGrid view;
    private int[] location;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DragGrid getView() {
        return view;
    }

    public void setView(DragGrid view) {
        this.view = view;
    }

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    // Lets go of the item's view; the state no longer starts a drag.
    public void release() {
        view = null;
        location = null;
    }
}
