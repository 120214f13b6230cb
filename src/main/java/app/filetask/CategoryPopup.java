package app.filetask;

/**
 * The popup of the path bar to choose a category path from; the bar drops it when closed.
 */
public class CategoryPopup {
}
