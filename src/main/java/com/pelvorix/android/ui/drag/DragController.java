package com.pelvorix.android.ui.drag;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelvorix.android.view.FeaturedGridViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags the selected files of a page onto drop targets. A long press on a selected grid item
 * starts the drag; the drag layer then hands its touch events here. The target under the finger
 * hears, in the terms of DropTarget: onDragEnd when the finger comes over it, onDragOver while it
 * moves there, onDrop when it leaves or the drag ends elsewhere, and onDragStart with the files
 * when they are let go over it and it accepts them.
 */
public class DragController {

    public interface DragListener {
        void onDragStart(DragObject dragObject);

        void onDragEnd();
    }

    private final List<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final List<DragGrid> dragViews = new ArrayList<DragGrid>();
    private FeaturedGridViewWrapper<?> source;
    private DragListener listener;
    private DragObject dragObject;
    private DropTarget overTarget;

    // The page whose selected items are dragged.
    public void setSource(FeaturedGridViewWrapper<?> source) {
        this.source = source;
        dragViews.clear();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void addDragView(DragGrid view) {
        if (!dragViews.contains(view)) {
            dragViews.add(view);
        }
    }

    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public boolean isDragging() {
        return dragObject != null;
    }

    /**
     * Starts dragging the source page's selection from one of its selected items. False when the
     * view is not a selected item of the page in selection mode.
     */
    public boolean startDrag(DragGrid view) {
        if (source == null || !source.isSelectMode() || !dragViews.contains(view)) {
            return false;
        }
        boolean selected = false;
        for (DragState state : source.getDragStates().values()) {
            selected |= state.getView() == view;
        }
        if (!selected) {
            return false;
        }
        dragObject = new DragObject(view, source.getSelectedItems());
        overTarget = null;
        if (listener != null) {
            listener.onDragStart(dragObject);
        }
        return true;
    }

    // Back cancels a drag.
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dragObject == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            endDrag(-1, -1, false);
        }
        return true;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragObject != null;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragObject != null;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (dragObject == null) {
            return false;
        }
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                DropTarget target = findTarget(x, y);
                if (target != overTarget) {
                    if (overTarget != null) {
                        overTarget.onDrop(dragObject, x, y, 0, 0, new DragEvent(DragEvent.EXIT, x, y), dragObject.data);
                    }
                    if (target != null) {
                        target.onDragEnd(dragObject, x, y, 0, 0, new DragEvent(DragEvent.ENTER, x, y), dragObject.data);
                    }
                    overTarget = target;
                } else if (target != null) {
                    target.onDragOver(dragObject, x, y, 0, 0, new DragEvent(DragEvent.OVER, x, y), dragObject.data);
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(x, y, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(x, y, false);
                break;
        }
        return true;
    }

    private void endDrag(int x, int y, boolean drop) {
        DragObject dragged = dragObject;
        DropTarget target = overTarget;
        dragObject = null;
        overTarget = null;
        if (target != null) {
            target.onDrop(dragged, x, y, 0, 0, new DragEvent(DragEvent.EXIT, x, y), dragged.data);
            if (drop && target.acceptDrop(dragged, x, y, 0, 0, new DragEvent(DragEvent.DROP, x, y), dragged.data)) {
                target.onDragStart(dragged, x, y, 0, 0, new DragEvent(DragEvent.DROP, x, y), dragged.data);
            }
        }
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    // The shown target whose screen rectangle holds the point.
    private DropTarget findTarget(int x, int y) {
        Rect hit = new Rect();
        int[] location = new int[2];
        for (DropTarget target : dropTargets) {
            if (target instanceof View && !((View) target).isShown()) {
                continue;
            }
            target.getHitRect(hit);
            target.getLocationOnScreen(location);
            if (x >= location[0] && x < location[0] + hit.width() && y >= location[1] && y < location[1] + hit.height()) {
                return target;
            }
        }
        return null;
    }
}
