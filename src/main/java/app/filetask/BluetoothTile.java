/*
 * Bluetooth setting tile: the on or off icon follows the command's enabled state, and the label is
 * the bluetooth string.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dianxinos.lazyswipe.R;

public class BluetoothTile extends SettingTile {
    public BluetoothTile(Context context, ToggleCommand command) {
        super(context, command);
    }

    /**
     * Before toggling, shows the in-progress drawable in the clicked view's image_icon child. If
     * that child is missing, only this step is skipped.
     */
    public void onClick(View view) {
        ImageView iconView = (ImageView) view.findViewById(R.id.image_icon);
        if (iconView != null) {
            iconView.setImageResource(R.drawable.tile_bluetooth_operate);
        }
        super.onClick(view);
    }

    protected int getIconRes() {
        if (this.controller.isEnabled()) {
            return R.drawable.tile_bluetooth_on;
        }
        return R.drawable.tile_bluetooth_off;
    }

    protected int getLabelRes() {
        return R.string.item_bluetooth;
    }
}
