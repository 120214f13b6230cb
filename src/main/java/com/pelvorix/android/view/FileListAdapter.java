/*
 * Supplies list rows for a list of file entries, or one summary row when placeholder mode is on.
 * getCount, getFile and getView all branch on that flag. In placeholder mode the single row shows
 * a fixed icon and a title built from a string resource plus the entry count, for example
 * "name(3)" for three entries. Each row's click and each notifyDataSetChanged call are passed on
 * to the listener, which starts as a no-op so callers need not set one.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.filetask.IconHelper;
import app.filetask.FileThumbnailLoader;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FsEntry;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	private List<FsEntry> items;
	// when set, the adapter shows a single summary item instead of the files
	private boolean placeholder;
	
	public static interface OnItemActionListener {
		public void onDataChanged();
		public void onItemClick(int pos);
	}
	
	public OnItemActionListener listener = NO_OP_LISTENER;
	
	private static OnItemActionListener NO_OP_LISTENER = new OnItemActionListener() {
		public void onDataChanged() {}
		public void onItemClick(int pos) {}
	};
	
	public FileListAdapter(Context context, List<FsEntry> items) {
		this.context = context;
		this.items = items;
	}
	
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
	
	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}
	
	public int getCount() {
		// In placeholder mode the count is 1 whatever the list holds, so the list view asks only
		// for position 0.
		return placeholder ? 1 : (items == null ? 0 : items.size());
	}

	public Object getItem(int position) {
		return getFile(position);
	}

	public FsEntry getFile(int position) {
		// The summary row has no entry of its own, so callers get null for it.
		return placeholder || items == null ? null : items.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.widget_filelist_item, null);
		}
		view.setBackgroundResource(R.drawable.smart_shelf_item_bg);
		//bind icon & title
		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
		if (placeholder) {
			ivIcon.setImageResource(R.drawable.collection_shortcut_bg);
		} else {
			FsEntry file = items.get(position);
			Drawable icon = IconHelper.getIcon(file);
			// The generic icon is always set; for entries that need a thumbnail, a load is also
			// started against this same image view.
			if (IconHelper.needsThumbnail(file)) {
				FileThumbnailLoader.load(file.getPath(), ivIcon, file);
			}
			ivIcon.setImageDrawable(icon);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		if (placeholder) {
			tvTitle.setText(context.getString(R.string.collections_name) + "(" + items.size() + ")");
		} else {
			FsEntry file = items.get(position);
			tvTitle.setText(file.getName());
		}
		// The click listener is set again on every bind, so a recycled view reports the position
		// it now shows rather than its old one.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onItemClick(position);
			}
		});
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The base class notifies observers first, then the listener hears of the change.
		listener.onDataChanged();
	}
	
}
