/*
 * Base for the add-entry tile: it reports itself as an add item, has no title, and leaves the
 * action to subclasses.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dianxinos.lazyswipe.R;

public abstract class AddTile implements ContentItem {
    private Context context;
    private Drawable icon;

    public AddTile(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return null;
    }

    public Drawable getIcon() {
        // The add icon is loaded from resources on the first call and reused after, so the context
        // from the constructor must still be usable then.
        if (this.icon == null) {
            this.icon = this.context.getResources().getDrawable(R.drawable.icon_add);
        }
        return this.icon;
    }

    public boolean isAddItem() {
        return true;
    }

    public abstract void onAction();
}
