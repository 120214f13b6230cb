package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.util.FileUtils;

/**
 * The lists of the app manager's category menu: user, system and SD card apps, and the backups.
 */
public class CategoryAdapter extends BaseAdapter {

    public static class CategoryItem {
        public final String path;
        public final String label;

        CategoryItem(String path, String label) {
            this.path = path;
            this.label = label;
        }
    }

    private final Context context;
    private final CategoryItem[] items;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.items = new CategoryItem[] {
                new CategoryItem(FileUtils.APP + "user", context.getString(R.string.app_category_user)),
                new CategoryItem(FileUtils.APP + "system", context.getString(R.string.app_category_system)),
                new CategoryItem(FileUtils.APP + "sdcard", context.getString(R.string.app_category_sdcard)),
                new CategoryItem(FileUtils.APP + "backup", context.getString(R.string.app_category_backup))};
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : InflaterProvider.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(items[position].label);
        return view;
    }
}
