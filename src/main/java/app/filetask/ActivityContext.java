package app.filetask;

/**
 * The window that hosts the file pages; each page is created with it.
 */
public interface ActivityContext {
}
