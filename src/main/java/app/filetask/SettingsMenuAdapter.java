package app.filetask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dianxinos.lazyswipe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Four view types: 1 for an indicator row, 2 for a control row with summary, 3 for a switch row
 * tied to the main switch, and 0 or any other value for the default row with arrow and badge.
 */
public class SettingsMenuAdapter extends BaseAdapter {

	private Context context;

	private List<SettingItem> items = new ArrayList<SettingItem>();

	private OnItemClickListener listener;

	public interface OnItemClickListener {
		public void onItemClicked(int id);
	}

	public SettingsMenuAdapter(Context context, List<SettingItem> data, OnItemClickListener listener) {
		this.context = context;
		// data must be non-null.
		items.addAll(data);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * getType() must return 0 to 3 to stay within getViewTypeCount(), or view recycling breaks.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;
		SettingViewHolder holder;
		// Holders fill only the fields their layout has. Recycling by view type keeps the holder
		// matched to the type.
		if (oldView == null) {
			holder = new SettingViewHolder();
			if (type == 1) {
				view = LayoutInflater.from(context).inflate(
						R.layout.setting_menu_indicator_item_layout, parent, false);
			} else if (type == 2) {
				view = LayoutInflater.from(context).inflate(
						R.layout.setting_menu_ctrl_item_layout, parent, false);
				holder.switchIcon = (TextView) view.findViewById(R.id.setting_menu_switch_icon);
				holder.secondTitle = (TextView) view.findViewById(R.id.setting_menu_item_second_title);
			} else if (type == 3) {
				view = LayoutInflater.from(context).inflate(
						R.layout.setting_menu_switch_item_layout, parent, false);
				holder.switchIcon = (TextView) view.findViewById(R.id.setting_menu_switch_icon);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.setting_menu_item_layout, parent,
						false);
				holder.secondTitle = (TextView) view.findViewById(R.id.setting_menu_item_second_title);
				holder.arrow = view.findViewById(R.id.setting_menu_item_arrow);
				holder.newBadge = view.findViewById(R.id.setting_menu_item_new);
			}
			holder.itemView = view;
			holder.title = (TextView) view.findViewById(R.id.setting_menu_item_title);
			view.setTag(holder);
		} else {
			view = oldView;
			holder = (SettingViewHolder) oldView.getTag();
		}

		SettingItem item = items.get(position);
		boolean enabled = item.isEnabled();
		if (type == 2) {
			holder.switchIcon.setBackgroundResource(enabled ? R.drawable.setting_switch_on
					: R.drawable.setting_switch_off);
			// Control rows stay clickable whatever the item's enabled state.
			holder.itemView.setEnabled(true);
			String secondTitle = item.getSubtitle();
			holder.secondTitle.setText(secondTitle);
		} else if (type == 3) {
			// Switch rows look and act disabled while the main switch is off. The item state only
			// picks the on or off image.
			boolean mainSwitch = AppSettings.getInstance().isSwipeEnabled();
			if (mainSwitch) {
				holder.switchIcon.setBackgroundResource(enabled ? R.drawable.setting_switch_on
						: R.drawable.setting_switch_off);
			} else {
				holder.switchIcon.setBackgroundResource(enabled ? R.drawable.setting_switch_btn_on_disable
						: R.drawable.setting_switch_btn_off_disable);
			}

			holder.title.setEnabled(mainSwitch);
			holder.itemView.setEnabled(mainSwitch);

		} else if (type == 0) {
			String secondTitle = item.getSubtitle();
			holder.secondTitle.setVisibility(TextUtils.isEmpty(secondTitle) ? View.GONE : View.VISIBLE);
			holder.secondTitle.setText(secondTitle);
			holder.title.setEnabled(enabled);
			holder.secondTitle.setEnabled(enabled);
			holder.arrow.setEnabled(enabled);
			holder.itemView.setBackgroundResource(enabled ? R.drawable.setting_list_item_bg
					: R.color.duswipe_setting_list_normal_bg);
			// The "new" badge shows only on enabled items.
			holder.newBadge.setVisibility((enabled && item.isAvailable()) ? View.VISIBLE : View.GONE);
		}
		holder.title.setText(item.getTitle());
		// Captures whether the title is enabled at bind time. The title is disabled only for type
		// 0 items that are disabled, or for type 3 rows while the main switch is off.
		holder.itemView.setOnClickListener(new ItemClickListener(holder.title.isEnabled(), position));
		return view;
	}

	private class SettingViewHolder {
		TextView title;
		TextView secondTitle;
		TextView switchIcon;
		View arrow;
		View newBadge;
		View itemView;
	}

	private class ItemClickListener implements View.OnClickListener {

		private boolean enabled;
		private int position;

		public ItemClickListener(boolean enabled, int position) {
			super();
			this.enabled = enabled;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			SettingItem item = items.get(position);
			// Indicator rows skip handling but still notify the listener.
			if (item.getType() != 1) {
				if (!enabled) {

					// A disabled trigger-area item with the main switch on and trigger mode 1
					// returns silently. Any other disabled row shows the switch toast instead.
					// Neither case notifies the listener.
					boolean isPermissionNeeded = AppSettings.getInstance().isSwipeEnabled() && item instanceof TriggerAreaItem
							&& AppSettings.getInstance().getTriggerMode() == 1;
					if (isPermissionNeeded) {
						return;
					} else {
						Toast.makeText(context, R.string.smart_settings_open_switch, Toast.LENGTH_SHORT)
								.show();
					}
					return;
				}
				item.onClick(context, SettingsMenuAdapter.this, v);
			}
			if (listener != null) {
				// Passes the item's type, not its position.
				listener.onItemClicked(item.getType());
			}
		}
	}
}
