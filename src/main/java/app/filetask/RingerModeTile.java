/*
 * Quick settings tile whose icon and label both follow the controller's ringer state.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

/**
 * RingerModeTile.java
 *
 * RingerModeTile is a Setting quick settings tile
 */
public class RingerModeTile extends SettingTile {

	public RingerModeTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	protected int getIconRes() {
		int res = R.drawable.tile_ring_on;

		// Any state other than 1, 2 or 3 keeps the ring-on icon set above.
		switch (controller.getState()) {
			case 2: // ring
				res = R.drawable.tile_ring_on;
				break;
			case 1: // vibrate
				res = R.drawable.tile_vibrate_on;
				break;
			case 3: // silent
				res = R.drawable.tile_ring_off;
				break;
		}

		return res;
	}

	@Override
	protected int getLabelRes() {
		int res = R.string.item_sound;

		// Same mapping as the icon; unknown states fall back to the plain sound label.
		switch (controller.getState()) {
			case 2: // ring
				res = R.string.item_sound;
				break;
			case 1: // vibrate
				res = R.string.item_sound_vibrate;
				break;
			case 3: // silent
				res = R.string.item_sound_slient;
				break;
		}

		return res;
	}
}
