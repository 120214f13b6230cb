/*
 * Quick settings tile for mobile data with a fixed label and an icon chosen from the controller
 * state.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

/**
 * MobileDataTile.java
 *
 * MobileDataTile is a Setting quick settings tile
 */
public class MobileDataTile extends SettingTile {
	public MobileDataTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	protected int getIconRes() {
		// Without mobile data support the off icon is shown whatever the controller reports.
		if (!DeviceCompat.isMobileDataSupported(context)) {
			return R.drawable.tile_mobile_off;
		}

		return controller.isEnabled() ? R.drawable.tile_mobile_on : R.drawable.tile_mobile_off;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_data;
	}

}
