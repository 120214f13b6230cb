package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dianxinos.lazyswipe.d.d;
import com.dianxinos.lazyswipe.d.e;
import com.dianxinos.lazyswipe.d.g;

public class BluetoothTile extends SettingTile {
    public BluetoothTile(Context paramContext, ToggleCommand paramToggleCommand) {
        super(paramContext, paramToggleCommand);
    }

    /**
     * Shows the operating icon before toggling, so there is feedback while the state changes. It
     * is skipped if the tapped view has no icon.
     */
    public void performAction(View paramView) {
        ImageView localImageView = (ImageView) paramView.findViewById(e.image_icon);
        if (localImageView != null) {
            localImageView.setImageResource(d.tile_bluetooth_operate);
        }
        super.performAction(paramView);
    }

    protected int getIconRes() {
        if (this.controller.isEnabled()) {
            return d.tile_bluetooth_on;
        }
        return d.tile_bluetooth_off;
    }

    protected int getLabelRes() {
        return g.item_bluetooth;
    }
}
