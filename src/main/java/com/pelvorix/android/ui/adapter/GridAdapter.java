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
 * The sort orders of the menu's icon section: by name, size, type and date (columns), ascending
 * in the first row and descending in the second (positions 0 to 7). The mode is the position of
 * the current order, which is shown selected.
 */
public class GridAdapter extends BaseAdapter {
	private static final int[] LABELS = {R.string.sort_name, R.string.sort_size, R.string.sort_type, R.string.sort_date};

	private final Context context;
	private int mode = -1;

	public GridAdapter(Context context) {
		this.context = context;
	}

	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return LABELS.length * 2;
	}

	@Override
	public Object getItem(int position) {
		return this.context.getString(LABELS[position % LABELS.length]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: InflaterProvider.from(this.context).inflate(R.layout.menu_grid_item, parent, false);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(
				position < LABELS.length ? R.drawable.sort_ascending : R.drawable.sort_descending);
		((TextView) view.findViewById(R.id.gridItemText)).setText(LABELS[position % LABELS.length]);
		view.setSelected(position == this.mode);
		return view;
	}
}
