/*
 * Airplane-mode tile: each icon request picks the on or off drawable from the command's current
 * enabled state, and the label is the airplane string.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

public class AirplaneModeTile extends SettingTile {
    public AirplaneModeTile(Context context, ToggleCommand command) {
        super(context, command);
    }

    protected int getIconRes() {
        if (this.controller.isEnabled()) {
            return R.drawable.tile_airplane_on;
        }
        return R.drawable.tile_airplane_off;
    }

    protected int getLabelRes() {
        return R.string.item_airplane;
    }
}
