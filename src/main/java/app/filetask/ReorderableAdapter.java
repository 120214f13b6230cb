package app.filetask;

/**
 * Adapter whose items can be dragged to another position.
 */
public interface ReorderableAdapter {
    void reorder(int from, int to);

    boolean isMovable(int position);
}
