package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

/**
 * The cloud services the picker offers, each with its type (the scheme of its paths), name and
 * icon.
 */
public class CloudServiceAdapter extends BaseAdapter {
	private static final String[] TYPES = {"gdrive", "dropbox", "box", "onedrive", "yandex", "s3", "sugarsync",
			"mediafire", "pcs", "megacloud"};
	private static final int[] NAMES = {R.string.cloud_gdrive, R.string.cloud_dropbox, R.string.cloud_box,
			R.string.cloud_onedrive, R.string.cloud_yandex, R.string.cloud_s3, R.string.cloud_sugarsync,
			R.string.cloud_mediafire, R.string.cloud_pcs, R.string.cloud_megacloud};
	private static final int[] ICONS = {R.drawable.cloud_icon_gdrive, R.drawable.cloud_icon_dropbox,
			R.drawable.cloud_icon_box, R.drawable.cloud_icon_onedrive, R.drawable.cloud_icon_yandex,
			R.drawable.cloud_icon_s3, R.drawable.cloud_icon_sugarsync, R.drawable.cloud_icon_mediafire,
			R.drawable.cloud_icon_pcs, R.drawable.cloud_icon_megacloud};

	private final Context context;

	public CloudServiceAdapter(Context context) {
		this.context = context;
	}

	public String getType(int position) {
		return TYPES[position];
	}

	public String getName(int position) {
		return this.context.getString(NAMES[position]);
	}

	public int getIcon(int position) {
		return ICONS[position];
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: InflaterProvider.from(this.context).inflate(R.layout.cloud_service_item, parent, false));
		view.setText(NAMES[position]);
		view.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[position], 0, 0);
		return view;
	}
}
