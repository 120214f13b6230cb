package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

/**
 * BrightnessTile.java
 *
 * BrightnessTile is a Setting quick settings tile
 */
public class BrightnessTile extends SettingTile {
	/**
	 * The parent constructor sets up the tile; this class only maps the controller's state to an
	 * icon and a label.
	 */
	public BrightnessTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	protected int getIconRes() {
		int res = R.drawable.tile_brightness_auto;

		int state = controller.getState();
		// 120 stands for automatic brightness, other values are levels
		if (state == 120) {
			res = R.drawable.tile_brightness_auto;
		} else if (state >= 100) {
			res = R.drawable.tile_brightness_high;
		} else if (state >= 50) {
			res = R.drawable.tile_brightness_mid;
		} else {
			res = R.drawable.tile_brightness_low;
		}

		return res;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_brightness;
	}
}
