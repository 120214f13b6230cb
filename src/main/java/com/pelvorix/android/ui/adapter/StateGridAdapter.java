package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

/**
 * The view modes of the menu's upper group: icons, list and details, each small, medium and
 * large (positions 0 to 8). State 1, on pages of one category, shows the icon modes as
 * thumbnails.
 */
public class StateGridAdapter extends BaseAdapter {
	private static final int[] LABELS = {R.string.view_icon_small, R.string.view_icon_medium, R.string.view_icon_large,
			R.string.view_list_small, R.string.view_list_medium, R.string.view_list_large,
			R.string.view_detail_small, R.string.view_detail_medium, R.string.view_detail_large};
	private static final int[] THUMBNAIL_LABELS = {R.string.view_thumbnail_small, R.string.view_thumbnail_medium,
			R.string.view_thumbnail_large};
	private static final int[] ICONS = {R.drawable.view_mode_icon, R.drawable.view_mode_list, R.drawable.view_mode_detail};

	protected final Context context;
	protected int state = 0;

	public StateGridAdapter(Context context) {
		this.context = context;
	}

	// Subclasses set the state from the page the menu is opened on.
	public void updateState() {
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		return this.context.getString(getLabel(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int getLabel(int position) {
		return this.state == 1 && position < THUMBNAIL_LABELS.length ? THUMBNAIL_LABELS[position] : LABELS[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: InflaterProvider.from(this.context).inflate(R.layout.menu_grid_item, parent, false);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(ICONS[position / 3]);
		((TextView) view.findViewById(R.id.gridItemText)).setText(getLabel(position));
		return view;
	}
}
