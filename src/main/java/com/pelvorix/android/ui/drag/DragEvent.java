package com.pelvorix.android.ui.drag;

/**
 * One step of a drag as the drop targets hear it: what happened and where, in screen pixels.
 */
public class DragEvent {
    public static final int ENTER = 1;
    public static final int OVER = 2;
    public static final int EXIT = 3;
    public static final int DROP = 4;

    public final int action;
    public final int x;
    public final int y;

    public DragEvent(int action, int x, int y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
