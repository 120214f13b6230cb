package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

/**
 * The unlock screen's title menu: which cards to show, all of them (type 0) or the themes (1).
 */
public class PopupListAdapter extends BaseAdapter {
   private final Context context;
   private final Item[] items;

   public static class Item {
      public final int type;
      public final String label;

      Item(int type, String label) {
         this.type = type;
         this.label = label;
      }
   }

   public PopupListAdapter(Context context) {
      this.context = context;
      this.items = new Item[] {new Item(0, context.getString(R.string.unlock_all_features)),
            new Item(1, context.getString(R.string.unlock_themes))};
   }

   @Override
   public int getCount() {
      return this.items.length;
   }

   @Override
   public Object getItem(int position) {
      return this.items[position];
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      TextView view = convertView != null ? (TextView) convertView
            : (TextView) InflaterProvider.from(this.context).inflate(R.layout.navi_child_item, parent, false);
      view.setText(this.items[position].label);
      return view;
   }
}
