/*
 * Base for tiles backed by a ToggleCommand. A click toggles the command, and the key is the
 * command's key. Title and icon are read from resources named by subclasses on every request, so
 * the icon follows the command's current state.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class SettingTile implements ContentItem {
    protected Context context;
    protected ToggleCommand controller;

    public SettingTile(Context context, ToggleCommand command) {
        this.context = context;
        this.controller = command;
    }

    public String getTitle() {
        return this.context.getString(getLabelRes());
    }

    public void onClick(View view) {
        this.controller.toggle();
    }

    public Drawable getIcon() {
        return this.context.getResources().getDrawable(getIconRes());
    }

    public boolean isAddItem() {
        return false;
    }

    public Object getKey() {
        return this.controller.getKey();
    }

    protected abstract int getIconRes();

    protected abstract int getLabelRes();
}
