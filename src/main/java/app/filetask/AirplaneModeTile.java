package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.d.d;
import com.dianxinos.lazyswipe.d.g;

public class AirplaneModeTile extends SettingTile {
    public AirplaneModeTile(Context paramContext, ToggleCommand paramToggleCommand) {
        super(paramContext, paramToggleCommand);
    }

    /**
     * The icon follows the command's enabled state at the time of the call.
     */
    protected int getIconRes() {
        if (this.controller.isEnabled()) {
            return d.tile_airplane_on;
        }
        return d.tile_airplane_off;
    }

    protected int getLabelRes() {
        return g.item_airplane;
    }
}
