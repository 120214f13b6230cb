package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

import java.util.ArrayList;
import java.util.List;

public class FanMenuAdapter extends ListDataAdapter {
	private List<String> labels = new ArrayList<String>();
	private IconLoader iconLoader;
	private Context context;
	private FanMenuListener listener;

	public FanMenuAdapter(Context context, List<ContentItem> data) {
		super(context, data);
		// data must be non-null, and every item's getData() must be non-null, or toString()
		// throws.
		for (int i = 0; i < data.size(); i++)
			labels.add(data.get(i).getKey().toString());
		this.context = context;
		iconLoader = new IconLoader(this);
	}

	public FanMenuListener getListener() {
		return listener;
	}

	public void setListener(FanMenuListener listener) {
		this.listener = listener;
	}

	public void reloadIcons() {
		if (iconLoader != null) {
			iconLoader.refresh();
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		FanMenuViewHolder holder;
		// Positions past the end return the recycled view unchanged, which may be null.
		if (position >= getCount()) {
			return convertView;
		}

		if (convertView == null) {
			holder = new FanMenuViewHolder();
			view = View.inflate(context, R.layout.fan_menu_item_layout, null);
			holder.iconView = (ImageView) view.findViewById(R.id.image_icon);
			holder.nameView = (TextView) view.findViewById(R.id.app_name);
			holder.deleteView = (ImageView) view.findViewById(R.id.del_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FanMenuViewHolder) view.getTag();
		}

		ContentItem info = (ContentItem) getItem(position);

		// App shortcuts load their icon by the package name stored as data. Other items supply
		// their own icon.
		if (info instanceof AppShortcutItem) {
			Object data = info.getKey();

			if (data == null) {
				holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			} else {
				Drawable icon = iconLoader.loadIcon(data.toString(), holder.iconView.hashCode());

				if (icon != null) {
					holder.iconView.setImageDrawable(icon);
				} else {
					holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
				}
			}
		} else {
			holder.iconView.setImageDrawable(info.getIcon());
		}

		holder.nameView.setText(info.getTitle());

		// The delete icon shows only when the listener allows removal and the item is not fixed.
		// INVISIBLE keeps its space in the layout.
		if (listener != null && listener.isRemovable()) {
			holder.deleteView.setVisibility(info.isAddItem() ? View.INVISIBLE : View.VISIBLE);
		} else {
			holder.deleteView.setVisibility(View.INVISIBLE);
		}
		// Clears any rotation carried over on a recycled view.
		view.setRotation(0);

		// A new listener is set on each bind and captures this position. The item is looked up
		// again when clicked.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {

					Object data = ((ContentItem) getItem(position)).getKey();
					// The analytics label depends on whether the data is the special entry,
					// "slotmachine", or anything else.
					if (com.dianxinos.lazyswipe.SwipeApp.getInstance().getFavoriteApp().getPackageName().equals(data)) {
						SwipeAnalytics.reportEvent(getContext(), "ds_sbsdi", "ds_sbsdir");
					} else if ("slotmachine".equals(data)) {
						SwipeAnalytics.reportEvent(getContext(), "ds_sbsdi", "ds_sbsdis");
					} else {
						SwipeAnalytics.reportEvent(getContext(), "ds_sbsdi", "ds_sbsdio");
					}
					// Passes the position captured at bind time, not the item.
					listener.onRemoveRequested(position);
				}
			}
		});

		return view;
	}

	private class FanMenuViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public ImageView deleteView;
	}

	public interface FanMenuListener {
		boolean isRemovable();

		void onRemoveRequested(int position);
	}

}
