/*
 * Wi-Fi tile whose icon follows the controller's enabled state and whose click shows the operate
 * icon first.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dianxinos.lazyswipe.R;

/**
 * WifiTile.java
 *
 * WifiTile is a Setting quick settings tile
 */
public class WifiTile extends SettingTile {
	public WifiTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	public void onClick(View v) {
		// The operate image is set on the clicked view before the parent handles the click; a view
		// without this id is skipped.
		ImageView imageView = (ImageView) v.findViewById(R.id.image_icon);
		if (null != imageView) {
			imageView.setImageResource(R.drawable.tile_wifi_operate);
		}
		super.onClick(v);
	}

	@Override
	protected int getIconRes() {
		return controller.isEnabled() ? R.drawable.tile_wifi_on : R.drawable.tile_wifi_off;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_wlan;
	}

}
