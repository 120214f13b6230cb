/*
 * Shows only the names of playlists, using the same position layout as the playing list: position
 * 0 is the manager's root entry, followed by the manager's items. The item list is taken once in
 * the constructor and never reloaded, so this adapter sees later changes only if the manager
 * changes that same list object. Each row keeps its name view in a ViewHolder stored as the view's
 * tag, so recycled rows skip the lookup.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.filetask.FileItemList;
import app.filetask.PlaylistManager;

import java.util.List;

public class PlaylistNameAdapter extends BaseAdapter {
    Context context;
    private List<FileItemList> items;

    public PlaylistNameAdapter(Context context) {
        this.context = context;
        items = PlaylistManager.getInstance().getItems();
    }

    @Override
    public int getCount() {
        // One extra row is counted for the root entry.
        int count = 1;
        if (items != null) {
            count += items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return PlaylistManager.getInstance().getRootItem();
        }
        if (items != null) {
            // Position n maps to items.get(n - 1), because position 0 is taken by the root entry.
            return items.get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.playlist_name_header, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileItemList item = (FileItemList) getItem(position);
        if (item != null) {
            String text = item.getTitle();
            // An untitled playlist shows its path instead. If the entry is null, the recycled row
            // keeps its previous text.
            if (text == null) {
                holder.nameView.setText(item.getPath());
            } else {
                holder.nameView.setText(text);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
    }
}
