package app.filetask;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One cell of the swipe panel: a tile, a tool or an app shortcut. The key identifies the item in
 * caches and in the saved app list.
 */
public interface ContentItem {
    String getTitle();

    void onClick(View view);

    Drawable getIcon();

    /**
     * True only for the add cell, which cannot be removed from the panel.
     */
    boolean isAddItem();

    Object getKey();
}
