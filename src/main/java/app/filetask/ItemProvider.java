package app.filetask;

import java.util.List;

/**
 * Source of the items of one panel section.
 */
public interface ItemProvider {
    List<ContentItem> loadItems();
}
