package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the list at construction, so later changes to the caller's list are not seen. A null list
 * gives an empty adapter.
 */
public class EditAppAdapter extends BaseAdapter {

	private Context context;

	private IconLoader iconLoader;

	private boolean editMode = false;

	private List<AppItem> items = new ArrayList<AppItem>();

	public EditAppAdapter(Context context, List<AppItem> data) {
		this.context = context;
		iconLoader = new IconLoader(this);
		if (data != null) {
			items.addAll(data);
		}
	}

	public void reloadIcons() {
		iconLoader.refresh();
	}

	public void setEditMode(boolean edit) {
		editMode = edit;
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
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		EditAppViewHolder holder;
		if (convertView == null) {
			holder = new EditAppViewHolder();
			// Inflated with no parent, so the layout params of the item root are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.edit_app_item_layout, null);
			holder.iconView = (ImageView) view.findViewById(R.id.edit_app_image_icon);
			holder.nameView = (TextView) view.findViewById(R.id.edit_app_app_name);
			holder.editView = (ImageView) view.findViewById(R.id.edit_app_edit_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (EditAppViewHolder) convertView.getTag();
		}
		AppItem item = items.get(position);

		holder.editView.setSelected(item.selected);
		// In edit mode only selected items keep an enabled edit icon. Outside edit mode every edit
		// icon is enabled.
		holder.editView.setEnabled((item.selected || !editMode));

		holder.nameView.setText(item.label);

		Drawable icon = null;
		// Icon source, in order: the special entry's own icon, the gift box for "slotmachine",
		// then the loader, which is passed the package name and the icon view's hash code.
		if (FeatureFlags.isFavoriteEnabled()
				&& TextUtils.equals(item.packageName, com.dianxinos.lazyswipe.SwipeApp.getInstance().getFavoriteApp().getPackageName())) {
			icon = com.dianxinos.lazyswipe.SwipeApp.getInstance().getFavoriteApp().getIcon();
		} else if (FeatureFlags.isEntryEnabled("slotmachine") && TextUtils.equals(item.packageName, "slotmachine")) {
			icon = context.getResources().getDrawable(R.drawable.du_swipe_gift_box);
		} else {
			icon = iconLoader.loadIcon(item.packageName, holder.iconView.hashCode());
		}

		// When no icon is found, the system default app icon is shown.
		if (icon != null) {
			holder.iconView.setImageDrawable(icon);
		} else {
			holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		return view;
	}

	public static class AppItem {
		public String packageName;
		public String label;
		public boolean selected;

		public AppItem(String packageName, String label) {
			this.packageName = packageName;
			this.label = label;
		}
	}

	public class EditAppViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public ImageView editView;
	}
}
