package app.filetask;

/**
 * Offers the unlock of a feature for a file the scanner found.
 */
public class UnlockNewFileEvent extends SceneEvent {
}
