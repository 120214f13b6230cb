/*
 * Quick settings tile for screen rotation; the icon follows the controller's enabled state and the
 * label is fixed.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

public class ScreenRotationTile extends SettingTile {

	public ScreenRotationTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	protected int getIconRes() {
		return controller.isEnabled() ? R.drawable.tile_screen_rotation_on : R.drawable.tile_screen_rotation_off;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_rotation;
	}

}
