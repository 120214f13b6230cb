/*
 * Settings tile that sets bit 1 of the config event flags once clicked, which switches its icon
 * from the highlighted variant to the plain one.
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.dianxinos.lazyswipe.R;

public class SwipeSettingsTile extends SettingTile {

	public SwipeSettingsTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int configEvent = AppSettings.getInstance().getConfigEvents();
		// OR keeps the other flag bits, and the bit is set only after the parent click handling
		// has run.
		AppSettings.getInstance().setConfigEvents(configEvent | 1);

	}

	@Override
	protected int getIconRes() {
		if ((AppSettings.getInstance().getConfigEvents() & 1) == 1) { // 之前已经点击与显示过了
			return R.drawable.tile_swipe_settings;
		}
		return R.drawable.tile_swipe_settings_show;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_swipe_setting;
	}

}
