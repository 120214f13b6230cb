package app.filetask;

/**
 * A delete run by the explorer; the dialogs and notifications only tell it by its type.
 */
public class DeleteOperation extends Task {
}
