/*
 * Quick settings tile for GPS whose icon follows the controller's enabled state; the label is
 * fixed.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

/**
 * GpsTile.java
 *
 * GpsTile is a Setting quick settings tile
 */
public class GpsTile extends SettingTile {

	public GpsTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	protected int getIconRes() {
		return controller.isEnabled() ? R.drawable.tile_gps_on : R.drawable.tile_gps_off;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_gps;
	}
}
