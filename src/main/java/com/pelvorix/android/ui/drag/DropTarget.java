package com.pelvorix.android.ui.drag;

import android.graphics.Rect;

/**
 * A drop target within the view hierarchy of the drag layer.
 */
public interface DropTarget {

    /**
     * Checks whether the drop target can accept the drop.
     */
    boolean acceptDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset,
        DragEvent dragEvent, Object dragExtra);

    /**
     * Takes the same arguments as acceptDrop.
     */
    void onDragStart(DragObject dragObject, int x, int y, int xOffset, int yOffset,
        DragEvent dragEvent, Object dragExtra);

    /**
     * Takes the same arguments as acceptDrop.
     */
    void onDragOver(DragObject dragObject, int x, int y, int xOffset, int yOffset,
        DragEvent dragEvent, Object dragExtra);

    /**
     * Takes the same arguments as acceptDrop. The argument order differs only in line wrapping.
     */
    void onDrop(DragObject dragObject, int x, int y, int xOffset, int yOffset, DragEvent dragEvent,
        Object dragExtra);

    /**
     * Takes the same arguments as acceptDrop. All five callbacks share one parameter list, so
     * change them together.
     */
    void onDragEnd(DragObject dragObject, int x, int y, int xOffset, int yOffset,
        DragEvent dragEvent, Object dragExtra);

    /**
     * Fills out the bounding rectangle of the drop target.
     * 
     * This method is equivalent to view.getHitRect().
     * 
     * @param r The rectangle to fill out.
     */
    void getHitRect(Rect r);

    /**
     * This method should fill out the absolute location of the DropTarget on the screen.
     * 
     * This method is equivalent to view.getLocationOnScreen().
     * 
     * @param loc An array with two elements, the absolute x and y of the DropTarget.
     */
    void getLocationOnScreen(int[] loc);

    /**
     * This method should return the top of the DropTarget as a coordinate relative to the
     * DropTarget's parent's coordinate system.
     * 
     * This method is equivalent to view.getTop()
     */
    int getTop();

    /**
     * This method should return the left of the DropTarget as a coordinate relative to the
     * DropTarget's parent's coordinate system.
     * 
     * This method is equivalent to view.getLeft()
     */
    int getLeft();

}
