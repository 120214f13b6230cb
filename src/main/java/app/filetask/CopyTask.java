package app.filetask;

/**
 * A copy run by the explorer; the dialogs and notifications only tell it by its type.
 */
public class CopyTask extends Task {
}
