/*
 * Tile with a fixed toolbox icon and label that ignore the controller state.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.R;

public class ToolboxTile extends SettingTile {

	public ToolboxTile(Context context, ToggleCommand controller) {
		super(context, controller);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.tile_toolbox;
	}

	@Override
	protected int getLabelRes() {
		return R.string.item_toolbox;
	}
}
