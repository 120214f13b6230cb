package app.filetask;

/**
 * A list entry that selection mode leaves out: a click on it acts as in normal mode.
 */
public interface UnselectableItem {
}
