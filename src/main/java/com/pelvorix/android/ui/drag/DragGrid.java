package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a grid item that can be dragged: a long press on a selected item starts dragging
 * the selection through its drag controller.
 */
public class DragGrid extends LinearLayout {
    private DragController dragController;

    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean performLongClick() {
        if (dragController != null && dragController.startDrag(this)) {
            return true;
        }
        return super.performLongClick();
    }
}
