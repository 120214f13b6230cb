/*
 * Lists playlists and plays the one that is tapped. Position 0 is always the manager's root entry
 * and positions 1..n map to the manager's item list, so the count is one more than the list size.
 * The list is read from PlaylistManager at construction and again on every notifyDataSetChanged,
 * so callers must notify after the manager's list changes. getView picks the icon and background
 * by comparing the row's object by identity with the current and root entries. onItemClick hands
 * the row's entry to the player given through setPlayer, which must be set before any click.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopAudioPlayer.PlaylistPlayer;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.ThumbnailManager;

import app.filetask.DensityUtil;
import app.filetask.FileItemList;
import app.filetask.PlaylistManager;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    PlaylistPlayer player;
    private Context context;
    private List<FileItemList> items;

    /**
     * Thumbnail initialization runs only if it has not already happened. A failure is only
     * printed, so the list still builds.
     */
    public PlaylistAdapter(Context context, boolean showAll) {
        this.context = context;
        try {
            if (!ThumbnailManager.getInstance().isInitialized()) {
                ThumbnailManager.getInstance().initialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        items = PlaylistManager.getInstance().getItems();
    }

    @Override
    public int getCount() {
        // The count starts at 1 for the root entry, so even with no items the list shows one row.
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
            // Positions are shifted by one because position 0 is the root entry; for example,
            // position 3 returns items.get(2).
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
        if (convertView == null) {
            convertView = InflaterProvider.getInflater(context).inflate(R.layout.standard_detail_list_item, null);
        }
        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.icon);
        // This is the default icon for ordinary playlists, and it is replaced below for the
        // current or root entry. Setting it before the null check also resets a recycled row.
        imageIcon.setImageDrawable(DensityUtil.tintDrawable(ThemeManager.getInstance()
                .getDrawable(R.drawable.ic_menu_show_list), ThemeManager.getInstance().getColor
                (R.color.primary)));

        FileItemList itemList = (FileItemList) getItem(position);
        if (itemList == null) {
            return convertView;
        }
        // This is an identity comparison, so the row matches only if it is the very object the
        // manager reports as current. The current check comes first, so a root entry that is also
        // current gets the play icon and the card background.
        if (itemList == PlaylistManager.getInstance().getCurrentItem()) {
            imageIcon.setImageDrawable(DensityUtil.tintDrawable(ThemeManager.getInstance()
                    .getDrawable(R.drawable.ic_menu_play), ThemeManager.getInstance().getColor
                    (R.color.primary)));
            convertView.setBackgroundResource(R.drawable.card_item_bg);
        } else if (itemList == PlaylistManager.getInstance().getRootItem()) {
            imageIcon.setImageDrawable(DensityUtil.tintDrawable(ThemeManager.getInstance().getDrawable(R
                    .drawable.ic_play_all), ThemeManager.getInstance().getColor(R.color.accent)));
            convertView.setBackgroundResource(R.drawable.func_item_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.card_item_bg);
        }

        TextView textDetail = (TextView) convertView.findViewById(R.id.detail);
        TextView textLabel = (TextView) convertView.findViewById(R.id.label);

        String text = itemList.getTitle();
        // A playlist with no title shows its path instead.
        if (text == null) {
            textLabel.setText(itemList.getPath());
        } else {
            textLabel.setText(text);
        }

        // This layout uses only the label. The detail line is hidden on every bind, including on
        // recycled rows.
        textLabel.setVisibility(View.VISIBLE);
        textDetail.setVisibility(View.GONE);
        return convertView;
    }


    public void setPlayer(PlaylistPlayer player) {
        this.player = player;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list reference is reloaded before notifying, so getCount and getItem see the
        // manager's latest items.
        items = PlaylistManager.getInstance().getItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 plays the root entry through the same call. A null entry, which occurs when
        // there is no item list, plays nothing.
        final FileItemList itemList = (FileItemList) getItem(position);
        if (itemList != null) {
            player.play(itemList);
        }
    }
}
